/*
 * Shows a centered pick-one list dialog over the rows of an AddScheduleModel, which newInstance
 * hands over through a static field that init later gives to the adapter. Tapping a row leaves
 * only that row checked. OK copies the checked row's project id into the application object,
 * passes the application's project name to a ProjectPickerOnOkClickListener and dismisses; cancel
 * only dismisses. onStart sizes the window to the screen and makes back the only key that does
 * anything. newInstance must run before the view is built, because init and onItemClick read the
 * model from the static field.
 */
package com.zennelio.decoration.fragment;

import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.ab.activity.AbActivity;
import com.zennelio.decoration.adapter.AddScheduleAdapter;
import com.zennelio.decoration.global.DecorationEMApplication;
import com.zennelio.decoration.model.AddScheduleModel;
import com.zennelio.decorationcm.R;

public class AddWorkScheduleDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

	public static final String TAG = "AddWorkScheduleDialogFragment";

	private AbActivity mAbActivity;

	private ListView mListView;

	private AddScheduleAdapter mAdapter;

	private Button positiveButton;

	private Button negativeButton;

	private String mProjectId;

	/**
	 * Static, so every instance shares it: each newInstance call replaces it, and the checked
	 * states the user sets are stored on this same model object.
	 */
	private static AddScheduleModel model;

	private ProjectPickerOnOkClickListener mProjectPickerOnOkClickListener;

	public static AddWorkScheduleDialogFragment newInstance(AddScheduleModel Model) {
		AddWorkScheduleDialogFragment f = new AddWorkScheduleDialogFragment();
		model = Model;
		return f;
	}

	@Override
	public void onStart() {
		super.onStart();
		getDialog().setCanceledOnTouchOutside(false);
		// Returns true for every key, so all key events are consumed; only back has an effect,
		// which is to dismiss the dialog.
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					dismiss();
					break;
				}
				return true;
			}
		});

		if (getDialog() != null) {
			int width = getDialog().getWindow().getAttributes().width;
			int height = getDialog().getWindow().getAttributes().height;
			int fullwidth, fullHeight;
			// Display.getSize exists from API 13; older versions fall back to getWidth and
			// getHeight.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				Display display = getActivity().getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				fullwidth = size.x;
				fullHeight = size.y;
			} else {
				Display display = getActivity().getWindowManager().getDefaultDisplay();
				fullwidth = display.getWidth();
				fullHeight = display.getHeight();
			}

			// 50dp in pixels: at a density of 2.0 this is 100, so a 1080x1920 screen gives a
			// 980x960 window.
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
					getResources().getDisplayMetrics());
			int w = fullwidth - padding;
			int h = fullHeight / 2;

			getDialog().getWindow().setLayout(w, h);

			getDialog().getWindow().setGravity(Gravity.CENTER);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (getDialog() != null) {
			// Runs here because a window feature must be requested before the dialog's content is
			// set.
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}

		// The host activity must be an AbActivity, since its inflater is used; any other host
		// fails this cast.
		View root = ((AbActivity) getActivity()).mInflater.inflate(R.layout.project_dilog_view, container, false);
		init(root);
		return root;
	}

	/**
	 * name：init description：组件初始化
	 */
	private void init(View rootView) {
		this.mListView = (ListView) rootView.findViewById(R.id.item_dialog_listview);
		this.mListView.setOnItemClickListener(this);
		this.mAdapter = new AddScheduleAdapter(getActivity());
		this.mListView.setAdapter(mAdapter);
		this.mAdapter.setModel(model);

		this.positiveButton = (Button) rootView.findViewById(R.id.project_dialog_positive);
		this.negativeButton = (Button) rootView.findViewById(R.id.project_dialog_negative);

		this.positiveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// If several items are checked, the last one wins. If none is checked, or the
				// model is gone with the process that set it, the application's project id
				// stays as it was.
				for (int i = 0; model != null && i < model.getmList().size(); i++) {
					if (model.getmList().get(i).isChecked()) {
						DecorationEMApplication.getInstance().setProjectId(model.getmList().get(i).getProject_id());
					}
				}

				// The listener is set only through the three-argument show. A dialog the system
				// has recreated gets the host activity, which is the listener it was shown with.
				if (mProjectPickerOnOkClickListener == null) {
					mProjectPickerOnOkClickListener = (ProjectPickerOnOkClickListener) getActivity();
				}
				// The name reported comes from the application object, not from the checked row.
				mProjectPickerOnOkClickListener.onBackOfProject(DecorationEMApplication
						.getInstance().getmProjectName());
				dismiss();
			}

		});

		this.negativeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}

		});
	}

	public void show(FragmentManager manager, String tag,
			ProjectPickerOnOkClickListener projectPickerOnOkClickListener) {

		// Stored before super.show so that the OK button finds it already set.
		this.mProjectPickerOnOkClickListener = projectPickerOnOkClickListener;

		super.show(manager, tag);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clears every row and then checks the tapped one, so at most one row is checked: tapping
		// position 1 of three rows leaves false, true, false.
		for (int i = 0; i < model.getmList().size(); i++) {
			model.getmList().get(i).setChecked(false);
		}
		model.getmList().get(position).setChecked(true);
		// notifyDataSetChanged makes the list redraw with the new checked states.
		mAdapter.setModel(model);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Called by OK with the application's current project name, after the selection has been
	 * stored.
	 */
	public interface ProjectPickerOnOkClickListener {

		public void onBackOfProject(String projectName);
	}

}
