package com.zendanor.client.android.bookstore.reader.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zendanor.client.android.bookstore.reader.EPUBManager;

/** Plays a video of the open book full screen; extra VIDEOPATHSTREAM is its path in the book's OPF folder. */
public class FullScreenVideoAAo extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoPath(EPUBManager.getInstance().getDirectoryPath() + "/" + getIntent().getStringExtra("VIDEOPATHSTREAM"));
		videoView.start();
	}
}
