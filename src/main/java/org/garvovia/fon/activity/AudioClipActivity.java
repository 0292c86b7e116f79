package org.garvovia.fon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import org.garvovia.fon.R;
import org.garvovia.fon.contact.SmsContact;
import org.garvovia.fon.fragment.AudioClipFragment;
import org.garvovia.fon.fragment.ButterSendFragment;
import org.garvovia.fon.fragment.TabPagerAdapter;

/**
 * Picks an audio blip or a spoken quote for the contact named by USERID_KEY, one tab each. A blip
 * sent as text goes back to the chat as this screen's result.
 */
public class AudioClipActivity extends BackFinishActivity {

	/**
	 * The request code the chat starts this screen with. The chat takes codes below 16 and 2424
	 * as media picks and VR scenes.
	 */
	public final static int AUDIO_CLIP_CODE = 16;

	/** The result extra that holds the clip's file name. */
	public final static String CLIP_KEY = "CLIP_KEY";

	/**
	 * Return the clip to the chat, which sends it with the next text, and close.
	 * @param fileName the clip
	 */
	public void finish(String fileName) {
		setResult(RESULT_OK, new Intent().putExtra(CLIP_KEY, fileName));
		finish();
	}

	@Override
	public int getID() {
		return R.layout.activity_audioclip;
	}

	/**
	 * Check the contact before a send. Without a contact nothing can be sent, so the screen
	 * closes.
	 * @param contact the contact, or null
	 * @return true when the send was handled here, false to let the page send.
	 */
	public boolean sendSmsCheck(SmsContact contact) {
		boolean handled = contact == null;
		if (handled) {
			finish();
		}
		return handled;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
		String[] tabTitles = { getString(R.string.selectaudioblip), getString(R.string.selectsend) };
		for (String tabTitle : tabTitles) {
			tabLayout.addTab(tabLayout.newTab().setText(tabTitle));
		}
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		viewPager.setAdapter(new ClipTabAdapter(getSupportFragmentManager(), tabTitles));
		// Swipes move the tab, and tapping a tab moves the pager.
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
	}

	/**
	 * Page 0 holds the audio blips and page 1 the quotes.
	 */
	private static class ClipTabAdapter extends TabPagerAdapter {

		public ClipTabAdapter(FragmentManager fm, String[] tabs) {
			super(fm, tabs);
		}

		@Override
		public Fragment getSelectedTab(int index) {
			return index == 0 ? new AudioClipFragment() : new ButterSendFragment();
		}
	}
}
