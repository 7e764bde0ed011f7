/*
 * Adapter behind one detail-row list. It holds a presenter per row, renders the shown rows through
 * LoadMoreListAdapter, and lets the user open, select or, in edit mode, delete rows. entries keeps
 * every row, including those with status "delete", while visibleEntries, checked and listHelper's
 * items stay parallel with one slot per shown row, so they must change together. Rows arrive from
 * server data through loadEntries or from a confirmed entry screen through addEntry. toJson and
 * collectChangedJson turn the rows into request JSON keyed by random UUIDs.
 */
package zaltenix.iasst.t1.b.k.entry;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.adapter.ItemPosition;
import zaltenix.iasst.base.adapter.LoadMoreListAdapter;
import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.base.list.ClickThrottle;
import zaltenix.iasst.base.contract.ViewRenderer;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.logic.form.BaseEntryPresenter;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.approval2.ItemRestriction;
import zaltenix.iasst.t1.model.form.EntryForm;
import zaltenix.iasst.t1.ui.ImageUtil;
import zaltenix.iasst.t1.view.T1Module.Entry.EntrySecondTabViews;
import zaltenix.iasst.t1.view.T1Module.T1CollapsibleListView;

public class EntryListAdapter implements ViewRenderer
{
    public String fieldName;
    /**
     * Creates row presenters through createEditEntry and supplies the loader and save JSON that
     * EntryPresenter borrows.
     */
    public BaseFormPresenter factory;
    FormModel model;
    public EntrySecondTabViews listView;
    /**
     * All rows in insertion order; row numbers and request JSON are both computed from this list.
     */
    List<BaseFormPresenter> entries = new ArrayList<>();
    /**
     * JSON of deleted rows stashed by collectChangedJson, sent once by the next toJson and then
     * cleared.
     */
    List<JSONObject> removedJson = new ArrayList<>();
    /**
     * Rows currently shown; an index here matches the same slot in checked and listHelper.items.
     */
    List<BaseFormPresenter> visibleEntries;
    T1CollapsibleListView host;
    LoadMoreListAdapter listHelper;
    /**
     * When false, init attaches no button listeners and updateToggle does nothing.
     */
    boolean canToggle;
    // 是否显示可选择按钮是否选中
    List<Boolean> checked;
    // 是否处于编辑状态
    boolean editing;
    /**
     * When true, clicking a row opens it only if it is a DisplayEntry; any other row shows a toast
     * instead.
     */
    boolean readOnly = false;

    public EntryListAdapter(String fieldName, BaseFormPresenter factory, FormModel model, T1CollapsibleListView host, boolean canToggle, boolean readOnly)
    {
        this.fieldName = fieldName;
        this.factory = factory;
        this.model = model;
        this.host = host;
        this.listHelper = new LoadMoreListAdapter();
        this.canToggle = canToggle;
        this.checked = new ArrayList<>();
        this.visibleEntries = new ArrayList<>();
        this.readOnly = readOnly;
    }

    public void addEntry(BaseFormPresenter model)
    {
        // A row with the same non-null entryId as an existing one replaces that row's form data in
        // place instead of being appended; for example, saving row id 7 again attaches the new
        // form to the presenter already holding id 7.
        boolean needAdd = true;
        for (BaseFormPresenter form : entries)
        {
            String id = ((EntryForm) form.getFormData()).entryId;
            String newId = ((EntryForm) model.getFormData()).entryId;
            if (id != null && newId != null && id.equals(newId))
            {
                form.attachForm(model.getFormData());
                EntryForm entry = (EntryForm) form.getFormData();
                // A merged row that is no longer "add" is marked "update"; a row still in "add"
                // status keeps it.
                if (!entry.getRowStatus().equals("add"))
                    entry.setSearchText("update");
                needAdd = false;
                break;
            }
        }

        if (needAdd)
        {
            EntryForm entry = (EntryForm) model.getFormData();
            // A new row gets the number after the last entry and is marked "add", and all four
            // parallel lists grow by one slot.
            entry.setRowNum(nextIndex());
            entry.setSearchText("add");
            entries.add(model);
            visibleEntries.add(model);
            this.listHelper.addItem(this);
            checked.add(false);
        }
        this.listHelper.refresh();
        this.listHelper.fitHeight();
        // An empty list hides the buttons and leaves edit mode; a non-empty one restores the
        // edit/cancel buttons to match the editing flag.
        if (visibleEntries.size() == 0)
        {
            listView.noResultView.setVisibility(View.VISIBLE);
            showEmpty();
        } else
        {
            listView.noResultView.setVisibility(View.GONE);
            updateToggle();
        }
    }

    public void init()
    {
        if (this.canToggle)
        {
            // Edit shows cancel and enters delete mode, and cancel does the reverse; each handler
            // sets the button visibility itself and then refreshes the list through expand or
            // collapse.
            this.listView.editButton.setOnClickListener(new ClickThrottle()
            {
                @Override
                public void onThrottledClick()
                {
                    listView.editButton.setVisibility(View.GONE);
                    listView.cancelButton.setVisibility(View.VISIBLE);
                    expand();
                }
            });

            this.listView.cancelButton.setOnClickListener(new ClickThrottle()
            {
                @Override
                public void onThrottledClick()
                {
                    listView.cancelButton.setVisibility(View.GONE);
                    listView.editButton.setVisibility(View.VISIBLE);
                    collapse();
                }
            });
        }

        // Called even when toggling is off, so rows can still be opened.
        bindClicks();
    }

    public void bindClicks()
    {
        listHelper.attach(this.listView.listView);
        listHelper.setItemClickListener(new Callback2<Integer>()
        {
            @Override
            public void onResult(@NonNull Integer position)
            {
                // position indexes visibleEntries, which is kept parallel to listHelper's items.
                final BaseFormPresenter presenter = visibleEntries.get(position);
                if (readOnly)
                {
                    if (presenter instanceof DisplayEntry)
                    {
                        // The task passed to loadView calls refresh, which for an EntryPresenter
                        // lays out the fields and attaches the form.
                        presenter.loadView(new TaskScheduler()
                        {
                            @Override
                            public void onTick()
                            {
                                presenter.refresh();
                            }
                        });
                    } else
                    {
                        ToastUtil.showToast(StringResources.getString(R.string.msg_create_norighteditentry));
                    }
                } else
                {
                    presenter.loadView(new TaskScheduler()
                    {
                        @Override
                        public void onTick()
                        {
                            presenter.refresh();
                        }
                    });
                }
            }
        });
    }

    public void loadEntries(List<EntryForm> models) throws JSONException
    {
        // The restriction is only read inside the loop, so an empty models list works even if
        // findDetail finds nothing; otherwise its source goes to every row.
        ItemRestriction restriction = model.header.findDetail(fieldName);
        for (EntryForm model : models)
        {
            // Unlike addEntry, rows are neither renumbered nor given a status here, and existing
            // rows are not cleared, so callers such as applyResult clear first.
            BaseFormPresenter entry = factory.createEditEntry(fieldName, model, restriction.source, this);
            entries.add(entry);
            visibleEntries.add(entry);
            this.listHelper.addItem(this);
            checked.add(false);
        }
        this.listHelper.refresh();
        this.listHelper.fitHeight();
        if (visibleEntries.size() == 0)
        {
            listView.noResultView.setVisibility(View.VISIBLE);
            showEmpty();
        } else
        {
            listView.noResultView.setVisibility(View.GONE);
            updateToggle();
        }
    }

    public JSONObject toJson() throws JSONException
    {
        JSONObject object = new JSONObject();
        for (BaseFormPresenter entry : this.entries)
        {
            // Keys are fresh random UUIDs on every call, so only the values carry meaning and key
            // order gives no row order.
            object.put(UUID.randomUUID().toString(), entry.buildRequestJson());
        }
        // Rows stashed by collectChangedJson are sent once here; because the list is cleared
        // afterwards, a second toJson omits them.
        for (JSONObject entry : this.removedJson)
        {
            object.put(UUID.randomUUID().toString(), entry);
        }
        this.removedJson.clear();
        return object;
    }

    public JSONObject collectChangedJson() throws JSONException
    {
        JSONObject object = new JSONObject();
        for (BaseFormPresenter entry : this.entries)
        {
            object.put(UUID.randomUUID().toString(), entry.buildRequestJson());
            // A row whose status is "delete" is written above and also copied into removedJson, so
            // the next toJson sends it again; calling this twice stashes it twice.
            if (((EntryForm) entry.getFormData()).getRowStatus().equals("delete"))
            {
                try
                {
                    this.removedJson.add(entry.buildRequestJson());
                } catch (JSONException ex)
                {
                    ex.printStackTrace();
                }
            }
        }
        return object;
    }

    public void clear()
    {
        // removedJson is left untouched, so stashed deleted rows still go out with the next
        // toJson.
        this.entries.clear();
        this.visibleEntries.clear();
        this.listHelper.clearItems();
        this.listHelper.refresh();
        this.listHelper.fitHeight();
        listView.noResultView.setVisibility(View.VISIBLE);
        showEmpty();
        checked.clear();
    }

    int nextIndex()
    {
        // One past the last entry's row number, or 1 when empty; for example, rows numbered 1, 2
        // and 5 give 6, and the last entry counts even if its status is "delete".
        return this.entries.size() == 0
                ? 1
                : ((EntryForm) this.entries.get(this.entries.size() - 1).getFormData()).getRowNum()
                + 1;
    }

    void removeEntry(int index)
    {
        // index is a position in visibleEntries; the same slot is removed from checked and
        // listHelper.items below to keep them parallel.
        BaseFormPresenter presenter = visibleEntries.get(index);
        EntryForm entry = (EntryForm) presenter.getFormData();
        // rows not yet saved are dropped, saved rows stay flagged for deletion
        if (entry.getRowStatus().equals("add"))
        {
            this.entries.remove(presenter);
        } else
        {
            entry.setSearchText("delete");
        }
        // Runs after an "add" row has been dropped from entries, so that row no longer takes a
        // number; for example, three "add" rows with the second removed are renumbered 1 and 2.
        this.renumber();
        this.visibleEntries.remove(index);
        checked.remove(index);
        this.listHelper.items.remove(index);

        // Only the empty case adjusts the buttons here; when rows remain, the toggle state is left
        // as it was.
        if (visibleEntries.size() == 0)
        {
            listView.noResultView.setVisibility(View.VISIBLE);
            showEmpty();
        }

        this.listHelper.refresh();
        this.listHelper.fitHeight();
    }

    void renumber()
    {
        // Numbers rows from 1 in entries order, skipping any whose status is "delete". Every
        // numbered row not in "add" status is marked "update", so one removal marks all remaining
        // saved rows as updated.
        int num = 1;
        for (BaseFormPresenter entry : this.entries)
        {
            EntryForm model = ((EntryForm) entry.getFormData());
            String status = model.getRowStatus();
            if (!status.equals("delete"))
            {
                model.setRowNum(num);
                if (!status.equals("add"))
                    model.setSearchText("update");
                num++;
            }
        }
    }

    @Override
    public View getItemView()
    {
        return AppContext.inflateView(R.layout.listview_cell);
    }

    @Override
    public void bindItem(View view, final ItemPosition position)
    {
        ImageView imageView = (ImageView) view.findViewById(R.id.listViewCellImage);
        TextView titleView = (TextView) view.findViewById(R.id.listViewCellTitle);
        TextView contentView = (TextView) view.findViewById(R.id.listViewCellContent);
        TextView bottomView = (TextView) view.findViewById(R.id.listViewCellBottom);
        View chooseView = view.findViewById(R.id.listViewCellChooseView);
        final ImageView chooseImage = (ImageView) view.findViewById(R.id.listViewCellChooseImage);
        View deleteView = view.findViewById(R.id.listViewCellDeleteView);

        // Title, content and bottom text come from getThumbUrl, getImageUrl and getFileUrl; an
        // empty avatar URL hides the image.
        BaseFormPresenter presenter = visibleEntries.get(position.index);
        titleView.setText(presenter.getThumbUrl());
        contentView.setText(presenter.getImageUrl());
        bottomView.setText(presenter.getFileUrl());

        String iconUrl = presenter.getAvatarUrl();
        if (iconUrl.length() == 0)
            imageView.setVisibility(View.GONE);
        else
        {
            ImageUtil.displayImage(imageView, iconUrl);
            imageView.setVisibility(View.VISIBLE);
        }

        // In edit mode every row shows a delete control and no selector. Otherwise a selector
        // appears only if the presenter's isSelectable returns true, and the presenter must be a
        // BaseEntryPresenter for that cast to work.
        if (editing)
        {
            deleteView.setVisibility(View.VISIBLE);
            deleteView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Uses the index captured when this row was bound.
                    removeEntry(position.index);
                }
            });
            chooseView.setVisibility(View.GONE);
        } else
        {
            deleteView.setVisibility(View.GONE);
            if (((BaseEntryPresenter) presenter).isSelectable())
            {
                chooseView.setVisibility(View.VISIBLE);
                ImageUtil.setImageByName(chooseImage, checked.get(position.index) ? "v4_t1i_checked" :
                        "v4_t1i_unchecked");
                chooseView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Flips this slot's flag and redraws only this icon, without refreshing
                        // the list.
                        checked.set(position.index, !checked.get(position.index));
                        ImageUtil.setImageByName(chooseImage, checked.get(position.index) ? "v4_t1i_checked" :
                                "v4_t1i_unchecked");
                    }
                });
            } else
            {
                chooseView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemHeight(ItemPosition position)
    {
        return 0;
    }

    @Override
    public int getViewType()
    {
        return this.visibleEntries.size();
    }

    public void updateToggle()
    {
        if (this.canToggle)
        {
            // With toggling on, edit shows when not editing and cancel shows when editing; with
            // toggling off, the buttons stay as they are.
            this.listView.editButton.setVisibility(this.editing ? View.GONE
                    : View.VISIBLE);
            this.listView.cancelButton.setVisibility(this.editing ? View.VISIBLE
                    : View.GONE);
        }
    }

    public void showEmpty()
    {
        // Hides both buttons whatever canToggle is and leaves edit mode, so rows added later start
        // in normal mode and updateToggle brings the buttons back.
        listView.editButton.setVisibility(View.GONE);
        listView.cancelButton.setVisibility(View.GONE);
        collapse();
    }

    public void expand()
    {
        // Only the flag changes here; the refresh makes bindItem redraw the rows with delete or
        // select controls.
        editing = true;
        this.listHelper.refresh();
    }

    public void collapse()
    {
        editing = false;
        this.listHelper.refresh();
    }
}
