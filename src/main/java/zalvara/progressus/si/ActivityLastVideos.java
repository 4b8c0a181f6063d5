package zalvara.progressus.si;

import android.os.Bundle;

/**
 * Latest videos screen opened from the home page and the drawer: its layout holds FragLatestVideos
 * with the trailer and other-video tabs under a toolbar.
 */
public class ActivityLastVideos extends ActivitySearch {

	@Override
	protected int layout() {
		return R.layout.act_last_videos;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.latest_video_title));
	}
}
