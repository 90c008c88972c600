/*
 * Shows one help image in a plain support Fragment; the int argument "key_resouce" picks it as an
 * index into helpImageIds.
 */
package com.cyvevex.colorplayer.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyvevex.colorplayer.HelpActivity;
import com.cyvevex.colorplayer.R;

import unnamed.MenuResources;

public class FragmentHelpItem extends Fragment implements MenuResources {
	public static final String TAG = FragmentHelpItem.class.getSimpleName();
	
	private View rootView;
	public HelpActivity activity;
	private boolean isInit;
	private ImageView helpImage;
	private int imageIndex=-1;
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		rootView=inflater.inflate(R.layout.fragment_help_text, container, false);
		return rootView;
	}
	@Override
	public void onStart() {
		super.onStart();
		// isInit makes the arguments get read once per instance, while bindViews runs on every
		// onStart and sets the image again.
		if (!isInit) {
			isInit = true;
			Bundle arg = getArguments();
			if (arg != null) {
				imageIndex = arg.getInt("key_resouce");
			}	
		}
		bindViews();
	}
	public void bindViews(){
		// The cast requires the host activity to be a HelpActivity.
		activity=(HelpActivity)getActivity();
		helpImage=(ImageView)rootView.findViewById(R.id.img_help);
		// Without arguments imageIndex stays -1 and no image is set. A non-negative value must be
		// within helpImageIds.
		if(imageIndex>=0){
			helpImage.setImageResource(helpImageIds[imageIndex]);
		}
	}
	
}
