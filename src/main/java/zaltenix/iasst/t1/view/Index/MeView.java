/*
 * Builds the "me" tab from the logged-in account. refresh fills the name, user id, company,
 * department and version labels, and wires the change-password and logout rows. Account data comes
 * from the model of T1LoginController.instance. When no instance exists, refresh only sets the
 * title and shows the content, leaving the labels untouched. showOrgPicker reveals an organization
 * row whose picker is built on its first tap from the account's organization list. Changing the
 * password takes two dialogs, and the second one, for the new password, appears only after the old
 * password is verified.
 */
package zaltenix.iasst.t1.view.Index;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.base.dialog.OptionPickerDialog;
import zaltenix.iasst.base.list.ClickThrottle;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.LocalDataStore;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.login.T1LoginController;
import zaltenix.iasst.t1.model.login.LoginModel;
import zaltenix.iasst.t1.model.login.LoginModel.Organization;
import zaltenix.iasst.t1.ui.BaseConsumerView;

	public class MeView extends BaseConsumerView {

		private View orgView;
		/**
		 * Built by loadOrgList on the first tap of the organization row and reused afterwards. Its
		 * options are fixed at the moment it is built.
		 */
		private OptionPickerDialog orgPicker;

		/**
		 * Field initializers run before the constructor body, so the layout is inflated before
		 * refresh runs.
		 */
		View view = inflateView(R.layout.view_index_me);

	public MeView() {
		refresh();
	}

	public void refresh() {
		showContent();
		hideBackButton();
		setTitle(StringResources.getString(R.string.index_me));

		if(T1LoginController.instance == null)return;
		TextView nameLabel = (TextView) rootView.findViewById(R.id.view_index_me_namelabel);
		nameLabel.setText(((LoginModel) T1LoginController.instance.model).userName);

		TextView countLabel = (TextView) rootView.findViewById(R.id.view_index_me_countlabel);
		countLabel.setText(((LoginModel) T1LoginController.instance.model).userId);

		// The company name comes from the local store rather than from the login model.
		String ost = LocalDataStore.get("logincompany");

		TextView comLabel = (TextView) rootView.findViewById(R.id.view_index_me_comlabel);
		comLabel.setText(ost);

		TextView labelDep = (TextView) rootView.findViewById(R.id.view_index_me_deplabel);
		labelDep.setText(((LoginModel) T1LoginController.instance.model).deptName);

		orgView = rootView.findViewById(R.id.view_index_me_org);


		// Example: versionName "2.1" and versionCode 35 give "v 2.1.35".
		String versionName =AppContext.getVersionName();
		String versionCode = String.valueOf(AppContext.getVersionCode());
		TextView verLabel = (TextView) rootView.findViewById(R.id.view_index_me_verlabel);
		verLabel.setText("v " + versionName + "." + versionCode);
 		View changePassword = rootView.findViewById(R.id.view_index_me_password);
		changePassword.setOnClickListener(new ClickThrottle() {
			@Override
			public void onThrottledClick() {
				showChangePasswordDialog();
			}
		});

		View logout = rootView.findViewById(R.id.view_index_me_logout);
		logout.setOnClickListener(new ClickThrottle() {
			@Override
			public void onThrottledClick() {
				// Logging out is handed to the login controller's reloadAccount.
				T1LoginController.instance.reloadAccount();
			}
		});
	}

	/**
	 * refresh must already have run with a login instance present, because orgView is looked up
	 * there and stays null otherwise.
	 */
	public void showOrgPicker() {
		orgView.setVisibility(View.VISIBLE);
		((TextView)rootView.findViewById(R.id.view_index_me_orgLabel)).setText(((LoginModel) T1LoginController.instance.model).orgName);
		orgView.setOnClickListener(new ClickThrottle() {
			@Override
			public void onThrottledClick() {
				// The picker is built only on the first tap, so organizations added to the model
				// later do not appear in it.
				if (orgPicker == null) {
					loadOrgList();
				}
				orgPicker.show();
			}
		});
	}
	private void loadOrgList() {
		List<String> options = new ArrayList<String>();

		// Options follow the order of the organizations list, so the picker's index selects the
		// same Organization in onResult.
		for (Organization org : ((LoginModel) T1LoginController.instance.model).organizations) {
			options.add(org.title);
		}
		orgPicker = new OptionPickerDialog();

		orgPicker.setItems(options, new Callback2<Integer>() {
			@Override
			public void onResult(@NonNull Integer result) {
				final Organization updatedOrg = ((LoginModel) T1LoginController.instance.model).organizations.get(result);
				// The label shows the new organization before the server answers. On success, the
				// model's orgName is updated to match. On failure, the label is reset from
				// orgName, which still holds the previous name, and an error toast appears.
				TextView orgLabel = (TextView)rootView.findViewById(R.id.view_index_me_orgLabel);
				orgLabel.setText(updatedOrg.title);
				T1LoginController.instance.registerUser(updatedOrg.code, new TaskScheduler() {
					@Override
					public void onTick() {
						((LoginModel) T1LoginController.instance.model).orgName = updatedOrg.title;

					}
				}, new TaskScheduler() {
					@Override
					public void onTick() {
						((TextView)rootView.findViewById(R.id.view_index_me_orgLabel)).setText(((LoginModel) T1LoginController.instance.model).orgName);
						ToastUtil.showToast(StringResources.getString(R.string.msg_org_err));
					}
				});

			}
		});
	}
		/**
		 * Both dialogs mask their input with the password transformation. Each cancel button has
		 * no listener, so it only closes its dialog.
		 */
		private void showChangePasswordDialog() {
			final EditText oldInput = new EditText(AppContext.activity);
			oldInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
			AlertDialog.Builder builder = new AlertDialog.Builder(AppContext.activity);
			builder.setTitle(StringResources.getString(R.string.index_me_password_old_title))
										 .setMessage(StringResources.getString(R.string.index_me_password_old_msg))
										 .setView(oldInput)
										 .setNegativeButton(StringResources.getString(R.string.base_cancel), null)
										 .setPositiveButton(StringResources.getString(R.string.base_confirm), new DialogInterface.OnClickListener() {
											 @Override
											 public void onClick(DialogInterface dialog, int which) {
												 // oldPassword is final so that the success callback
												 // can pass it, together with the new password, to
												 // changePassword.
												 final String oldPassword = oldInput.getText().toString();
												 T1LoginController.instance.verifyAccount(oldPassword, new TaskScheduler() {
													 @Override public void onTick() {
														 final EditText newInput = new EditText(AppContext.activity);
														 newInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
														 AlertDialog.Builder builder = new AlertDialog.Builder(AppContext.activity);
														 builder.setTitle(StringResources.getString(R.string.index_me_password_new_title))
																 .setMessage(StringResources.getString(R.string.index_me_password_new_msg))
																 .setView(newInput)
																 .setNegativeButton(StringResources.getString(R.string.base_cancel), null)
																 .setPositiveButton(StringResources.getString(R.string.base_confirm), new DialogInterface.OnClickListener() {
																	 @Override
																	 public void onClick(DialogInterface dialog, int which) {
																		 String newPassword = newInput.getText().toString();
																		 T1LoginController.instance.changePassword(oldPassword, newPassword);
																	 }
																 }).show();
													 }
												 }, new TaskScheduler() {
													 @Override public void onTick() {
														 ToastUtil.showToast(StringResources.getString(R.string.msg_oldpassword_err));
													 }
												 });
											 }
										 }).show();
		}
	}
