/*
 * Chooses the presenter for a form in create, display or edit mode, and the list controller for a
 * list page. A form with a wizard gets a WizardStep for its first page through buildHandler, whose
 * mode selects the create, display or edit variant. Other forms get an approval presenter when
 * header.workflowEnabled is set and a plain controller otherwise. Edit mode has no approval
 * branch. buildHandler picks the step class from the page type. For "Common" pages opened by part,
 * it picks by the kind of part the page's navigation points to.
 */
package zaltenix.iasst.t1.billing;

import com.zaltenix.api.T1Offline;
import com.zaltenix.api.bridge.CreateItemPresenter;

import zaltenix.iasst.t1.approve.ApproveAction;
import zaltenix.iasst.t1.approve.ApproveFlowView;
import zaltenix.iasst.t1.edit.BranchAltStep;
import zaltenix.iasst.t1.edit.BranchDisplayStep;
import zaltenix.iasst.t1.edit.BranchStep;
import zaltenix.iasst.t1.edit.ChoiceAltStep;
import zaltenix.iasst.t1.edit.ChoiceDisplayStep;
import zaltenix.iasst.t1.edit.ChoiceStep;
import zaltenix.iasst.t1.edit.CreateUpdatePage;
import zaltenix.iasst.t1.edit.DisplayStep;
import zaltenix.iasst.t1.edit.FlowStep;
import zaltenix.iasst.t1.edit.HighlightDisplayStep;
import zaltenix.iasst.t1.edit.HighlightStep;
import zaltenix.iasst.t1.edit.RemoteStep;
import zaltenix.iasst.t1.edit.WizardStep;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.dialog.BaseFormModel;
import zaltenix.iasst.t1.model.i.wizard.PageContent;
import zaltenix.iasst.t1.model.i.wizard.Part;
import zaltenix.iasst.t1.model.i.wizard.RadioPart;
import zaltenix.iasst.t1.model.i.wizard.WizardPage;
import zaltenix.iasst.t1.model.i.wizard.YesNoPart;

public class PresenterFactory {

    /**
     * Checks go in order: wizard, then workflow, then an active offline session, and only then the
     * plain CreateController.
     */
    public static BaseFormPresenter createController(FormModel formModel) {
        BaseFormPresenter presenter;
        if (formModel.wizard!=null){
            presenter = createHandler(null,null,null,formModel,
                    formModel.wizard.firstPage());
        }else {
            if (formModel.header.workflowEnabled){
                presenter = new ApproveAction(formModel);
            }else {
                if (T1Offline.current!=null){
                    CreateItemPresenter offlineCreator = new CreateItemPresenter(formModel);
                    presenter = offlineCreator;
                    // The offline creator is also stored on the offline session, so the session
                    // can reach the presenter it created.
                    T1Offline.current.createCtler = offlineCreator;
                }else {
                    presenter = new CreateController<>(formModel);
                }
            }

        }
        return presenter;
    }

    /**
     * In create mode no record data is passed, so defaultData is null.
     */
    public static WizardStep createHandler(WizardStep parent, WizardStep self, WizardStep before,
                                            FormModel formModel, WizardPage page){
        return buildHandler(0,parent,self,before,formModel,page,null);
    }

    /**
     * Unlike createController, display has no offline branch; a form without wizard or workflow
     * gets a DisplayController.
     */
    public static BaseFormPresenter createDisplay(FormModel formModel, BaseFormModel defaultData) {
        return formModel.wizard !=null? createModeHandler(null,null,null,
                formModel,formModel.wizard.firstPage(), defaultData)
                :formModel.header.workflowEnabled ? new ApproveFlowView(formModel,defaultData)
                        : new DisplayController(formModel,defaultData);
    }

    public static WizardStep createModeHandler(WizardStep parent, WizardStep self, WizardStep before,
                                            FormModel formModel, WizardPage page, BaseFormModel defaultData){
        return buildHandler(1,parent,self,before,formModel,page,defaultData);
    }

    /**
     * Forms without a wizard get an EditController even when workflow is enabled.
     */
    public static BaseFormPresenter createEditController(FormModel formModel, BaseFormModel defaultData) {
        return formModel.wizard !=null? createEditHandler(null,null,null,
                formModel,formModel.wizard.firstPage(), defaultData)
                :new EditController(formModel,defaultData);
    }

    public static WizardStep createEditHandler(WizardStep parent, WizardStep self, WizardStep before,
                                            FormModel formModel, WizardPage page, BaseFormModel defaultData){
        return buildHandler(2,parent,self,before,formModel,page,defaultData);
    }

    // mode: 0 create, 1 display, 2 edit
    static WizardStep buildHandler(int mode, WizardStep parent, WizardStep self, WizardStep before,
                                   FormModel formModel, WizardPage page, BaseFormModel defaultData){
        // page.pageType must be non-null, since equals is called on it. "Combie" pages build their
        // step from page.combieNext.
        if (page.pageType.equals("Combie")){
            // A "Combie" page gets a step for its combieNext page in every mode; a mode outside 0
            // to 2 falls through to the final return.
            if (mode==0)
                return new RemoteStep(parent,self,before,page,page.combieNext);
            if (mode==1)
                return new HighlightDisplayStep(parent,self,before,page,page.combieNext,defaultData);
            if (mode==2)
                return new HighlightStep(parent,self,before,page,page.combieNext,defaultData);
        }else if (page.pageType.equals("Common")){
            // For "Common" pages, page.nav must be non-null. In each content, the first part
            // whose id equals the nav id is taken. Contents without such a part are
            // skipped.
            if (page.nav.openType.equals("part")){
                // If the part found in a content is neither a YesNoPart nor a RadioPart, the
                // search goes on to the next content; the first content whose part is one of these
                // two decides the step.
                for (PageContent pc : page.items){
                    Part spart = null;
                    for (Part part : pc.parts){
                        if (part.id.equals(page.nav.id)){
                            spart = part;
                            break;
                        }
                    }
                    if (spart == null) continue;
                    // YesNoPart is checked first, so if a part is both kinds it becomes a branch
                    // step.
                    if (spart instanceof YesNoPart){
                        if (mode==0)
                            return new BranchStep(parent,self,before,formModel,page,(YesNoPart)spart);
                        if (mode==1)
                            return new BranchDisplayStep(parent,self,before,formModel,page,(YesNoPart)spart,defaultData);
                        if (mode==2)
                            return new BranchAltStep(parent,self,before,formModel,page,(YesNoPart)spart,defaultData);
                    }
                    if (spart instanceof RadioPart){
                        if (mode==0)
                            return new ChoiceStep(parent,self,before,formModel,page,(RadioPart)spart);
                        if (mode==1)
                            return new ChoiceDisplayStep(parent,self,before,formModel,page,(RadioPart)spart,defaultData);
                        if (mode==2)
                            return new ChoiceAltStep(parent,self,before,formModel,page,(RadioPart)spart,defaultData);
                    }
                }
            }
        }
        // Fallback for any other page type, other open type or no usable part, giving the plain
        // step for the mode; any mode outside 0 to 2 returns null.
        return mode==0 ? new FlowStep(parent,self,before,formModel,page):
                mode==1 ? new DisplayStep(parent,self,before,formModel,page,defaultData) :
                        mode==2? new CreateUpdatePage(parent,self,before,formModel,page,defaultData) : null;
    }

    /**
     * Pages whose header sets afterPageLoad get the styled list controller.
     */
    public static ListController createPanel(String read, FormModel formModel){
        return formModel.header.afterPageLoad ? new StyledListController(read,formModel)
                : new ListController(read,formModel);
    }
}
