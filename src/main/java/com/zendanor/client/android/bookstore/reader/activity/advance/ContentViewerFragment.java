/*
 * Shows the current book's media points in a swipeable pager, with one page for each entry of the
 * host reader's media list. The pager starts hidden and is revealed once a background task finds
 * the reader's selected media point and moves to its index. Each page shows one of three things: a
 * video thumbnail that opens a full-screen player when tapped, a decrypted HTML page in a WebView
 * with a JavaScript bridge, or a zoomable image. The resume-reading button maps the shown media
 * point to a navigation point in the database on a background thread. It stores the anchor and
 * spine on the reader, then asks the reader to swap back to its web view fragment.
 */
package com.zendanor.client.android.bookstore.reader.activity.advance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.EPUBReader;
import com.zendanor.client.android.bookstore.reader.activity.FullScreenVideoAAo;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bookstore.reader.activity.WebViewLoadListener;
import com.zendanor.client.android.bookstore.reader.commons.view.web.EnhanceJavaScriptInterface;
import com.zendanor.client.android.bookstore.reader.commons.view.web.JavaScriptInterface;
import com.zendanor.client.android.bsa.provider.SQLLiteHelper;
import com.zendanor.epub.nav.vo.advancetoc.AdvNavPoint;
import com.zendanor.epub.nav.vo.advancetoc.MediaPath;
import com.zendanor.epub.nav.vo.advancetoc.MediaPoint;
import com.zendanor.epub.vo.TOCItem;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
public class ContentViewerFragment extends Fragment implements WebViewLoadListener
{

	private EPUBManager mEpubManager = null;
	// Host activity, obtained by casting getActivity(), so this fragment must be attached to an
	// EPUBReader or onCreateView throws ClassCastException.
	private EPUBReader mEpubReader = null;
	// Shared with the adapter by reference, so a pager position is also an index into this list.
	private ArrayList<MediaPoint> bookMediaList;
	private LinearLayout rlMain;
	private ViewPager viewPager;
	private ImageViewerAdapter imageViewerAdapter;
	// Media point on screen; it starts as the reader's selection and the page listener replaces it
	// on each swipe.
	private MediaPoint mediaPoint;
	private boolean isPagerForSlides;
	private AdvNavPoint selectedNavpoint;
	private ImageView ivResumeReading;
	private Security security;

	// Must run after bookMediaList is fetched, because the adapter is built from that list.
	private void initView(View view)
	{
		rlMain = (LinearLayout) view.findViewById(R.id.rl_main);
		ivResumeReading = (ImageView) view.findViewById(R.id.iv_resume_reading);
		viewPager = (ViewPager) rlMain.findViewById(R.id.pager);
		imageViewerAdapter = new ImageViewerAdapter(bookMediaList);
		viewPager.setAdapter(imageViewerAdapter);
		// Kept hidden until SearchMediaPointTask has moved to the selected index, so page 0 is not
		// shown first.
		viewPager.setVisibility(View.GONE);
	}

	private void initViewAction()
	{

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_enhanced_book_image_viewer, container, false);

		mEpubManager = EPUBManager.getInstance();
		mEpubReader = (EPUBReader) getActivity();
		// The action bar stays hidden while media is shown; the resume-reading click shows it
		// again.
		mEpubReader.getActionBar().hide();
		// Initialize security
		security = SecurityProvider.getSecurityModule(mEpubReader, 0);
		bookMediaList = mEpubReader.getBookMediaList();
		if (bookMediaList != null)
		{
			for (MediaPoint mediaPoint : bookMediaList)
			{
				Log.d("MediaPoint", "MediaType - " + mediaPoint.getType());
				Log.d("MediaPoint", "MediaPath - " + mediaPoint.getHref());
			}
		}
		// When the reader has no selection, no search runs and the pager stays GONE.
		mediaPoint = mEpubReader.getSelectedMediaPoint();
		initView(view);
		initViewAction();
		if (mediaPoint != null)
		{
			new SearchMediaPointTask(mediaPoint).execute();
		}
		return view;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		mEpubReader.showSystemUI();
	}

	// Finds the list index of the selected media point off the UI thread, then applies it on the
	// UI thread.
	private class SearchMediaPointTask extends AsyncTask<Void, Void, Integer>
	{
		private MediaPoint lMediaPoint;

		public SearchMediaPointTask(MediaPoint mPoint)
		{
			lMediaPoint = mPoint;
		}

		@Override
		protected Integer doInBackground(Void... params)
		{
			// Falls back to index 0 when the list is null or no id matches; for example, ids [a,
			// b, c] with b selected returns 1.
			int selectedMediaPointPos = 0;
			for (int pos = 0; bookMediaList != null && pos < bookMediaList.size(); pos++)
			{
				MediaPoint mediaPoint = bookMediaList.get(pos);
				// Compares against the fragment's mediaPoint field rather than lMediaPoint; both
				// refer to the same object when the task starts.
				if (mediaPoint.getId().equals(
						ContentViewerFragment.this.mediaPoint.getId()))
				{
					selectedMediaPointPos = pos;
					break;
				}
			}
			return selectedMediaPointPos;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			viewPager.setCurrentItem(result);
			viewPager.setVisibility(View.VISIBLE);

		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Keeps mediaPoint in step with the visible page, so later actions use the page the user
		// swiped to.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int position)
			{
				if (isPagerForSlides)
				{

				} else
				{

				}
				mediaPoint = bookMediaList.get(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}
		});
	}

	// Each page's root view is also its key object, which is why isViewFromObject checks identity
	// and destroyItem removes that same view.
	public class ImageViewerAdapter extends PagerAdapter
	{
		List<MediaPoint> mediaPoints;
		EnhanceJavaScriptInterface javaScriptInterface;

		public ImageViewerAdapter(List<MediaPoint> pMediaPoints)
		{
			mediaPoints = pMediaPoints;
		}

		@Override
		public int getCount()
		{
			// A null list yields zero pages instead of failing.
			if (mediaPoints != null)
				return mediaPoints.size();
			else
			{
				Log.d(getTag(), "size of media path is 0");
				return 0;
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// The cast requires the inflated page root to be a LinearLayout.
			container.removeView((LinearLayout) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			LayoutInflater inflater = (LayoutInflater) mEpubReader.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View itemView = inflater.inflate(
					R.layout.inflater_image_viwer, container, false);
			// isPagerForSlides selects slide rows built from mediaPathList; otherwise each page
			// shows one media point.
			if (isPagerForSlides)
			{
				addRowForSlideItems(position, container, itemView);
			} else
			{
				addRowForImageItems(position, container, itemView);
			}
			return itemView;
		}

		ArrayList<MediaPath> mediaPathList;

		private void addRowForSlideItems(int position, ViewGroup container,
				View itemView)
		{

			// Sources are paths relative to the book directory from EPUBManager; .htm and .html
			// load in the WebView by file URL, and any other type is decoded as a bitmap.
			final String mediaSrc = mediaPathList.get(position).getMediaSrc();
			if (mediaSrc != null && mediaSrc.length() > 0)
			{
				PhotoView pvContent = (PhotoView) itemView.findViewById(R.id.pv_content);
				ImageView ivContent = (ImageView) itemView.findViewById(R.id.iv_content);
				WebView wvContent = (WebView) itemView.findViewById(R.id.wv_content);

				if (mediaSrc.endsWith(".htm") || mediaSrc.endsWith(".html"))
				{
					pvContent.setVisibility(View.GONE);
					ivContent.setVisibility(View.GONE);
					wvContent.setVisibility(View.VISIBLE);
					wvContent.loadUrl("file://" + mEpubManager.getDirectoryPath()
							+ "/" + mediaSrc);
				} else
				{
					pvContent.setVisibility(View.VISIBLE);
					ivContent.setVisibility(View.GONE);
					wvContent.setVisibility(View.GONE);
					pvContent.setImageBitmap(BitmapFactory.decodeFile(mEpubManager.getDirectoryPath()
							+ "/" + mediaSrc));
				}
			}
			// Slide rows are inserted at child index 1 of the container.
			container.addView(itemView, 1);
		}

		private void addRowForImageItems(int position, ViewGroup container,
				View itemView)
		{
			// Only the first MediaPath of the point decides what the page displays.
			final MediaPoint point = mediaPoints.get(position);
			ArrayList<MediaPath> list = point.getMediaPathList();
			final String mediaSrc = list.get(0).getMediaSrc();
			if (mediaSrc != null && mediaSrc.length() > 0)
			{
				RelativeLayout rlLayout = (RelativeLayout) itemView.findViewById(R.id.rl_container);
				final PhotoView pvContent = (PhotoView) rlLayout.findViewById(R.id.pv_content);
				final ImageView ivContent = (ImageView) rlLayout.findViewById(R.id.iv_content);
				final WebView wvContent = (WebView) rlLayout.findViewById(R.id.wv_content);

				ImageView ivResumeReading = (ImageView) itemView.findViewById(R.id.iv_resume_reading);
				// Shows the action bar, starts the nav-point lookup and removes this fragment; the
				// task's onPostExecute later asks the reader to replace fragments.
				ivResumeReading.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						mEpubReader.getActionBar().show();
						new SwitchToReadModeTask(point).execute();
						mEpubReader.removeContentViewerFragment();

					}
				});

				// Pinch zoom is enabled without on-screen zoom buttons.
				wvContent.getSettings().setBuiltInZoomControls(true);
				wvContent.getSettings().setSupportZoom(true);
				wvContent.getSettings().setDisplayZoomControls(false);
				TextView txtDescription = (TextView) itemView.findViewById(R.id.txt_description);
				String mediaDecription = point.getMediaDecription();
				// The description is rendered as HTML and made scrollable; when it is null or
				// empty the text view keeps its layout default.
				if (mediaDecription != null && mediaDecription.length() > 0)
				{
					txtDescription.setText(mediaDecription);
					txtDescription.setText(Html.fromHtml(mediaDecription));
					txtDescription.setMovementMethod(new ScrollingMovementMethod());
				}
				// For video, the thumbnail fills the PhotoView and ivContent is made visible as
				// the tap target that starts the player. The player receives the relative source,
				// not a path prefixed with the book directory.
				if (mediaSrc.endsWith(".mp4"))
				{

					pvContent.setVisibility(View.VISIBLE);
					ivContent.setVisibility(View.VISIBLE);
					wvContent.setVisibility(View.GONE);
					pvContent.setImageBitmap(BitmapFactory.decodeFile(mEpubManager.getDirectoryPath()
							+ "/" + point.getThumbnailSrc()));
					ivContent.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							Intent intent = new Intent(getActivity().getBaseContext(), FullScreenVideoAAo.class);
							intent.putExtra("VIDEOPATHSTREAM", mediaSrc);
							startActivity(intent);
						}
					});
				} else if (mediaSrc.endsWith(".htm")
						|| mediaSrc.endsWith(".html")
						|| mediaSrc.endsWith(".xhtml"))
				{
					// Packaged HTML pages need JavaScript, file access, DOM storage and the bridge
					// object, which is registered under the name the interface supplies.
					pvContent.setVisibility(View.GONE);
					ivContent.setVisibility(View.GONE);
					wvContent.setVisibility(View.VISIBLE);
					WebSettings settings = wvContent.getSettings();
					settings.setJavaScriptEnabled(true);
					settings.setAllowFileAccessFromFileURLs(true);
					settings.setAllowFileAccess(true);
					settings.setDomStorageEnabled(true);

					wvContent.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
					// The adapter field must be assigned before EnhancedWebViewClient is
					// constructed, because that client copies the field when it is created.
					javaScriptInterface = new EnhanceJavaScriptInterface(mEpubReader,wvContent);
					wvContent.addJavascriptInterface(javaScriptInterface,
							javaScriptInterface.getInterfaceName());
					wvContent.setWebViewClient(new EnhancedWebViewClient());
					// Used as the base URL, so relative links and resources in the page resolve
					// against the book directory.
					String filePath = "file:////"
							+ mEpubManager.getDirectoryPath() + "/" + mediaSrc;

					// The page is stored encrypted; decrypt it with the book's user id before display
					GoogleVersionPreferences pref = GoogleVersionPreferences.getGoogleAppVersion(mEpubReader);
					// The stored identifier for ReaderActivity.bookId is decrypted to a user id,
					// which DecryptionTool then uses to decrypt the page file.
					String userId = security.decryptUserId(pref.getUniqueBookIdentifier(ReaderActivity.bookId));
					
					String content = DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV(filePath, mEpubReader, userId);
					// The decrypted markup is loaded as UTF-8 XHTML instead of loading the file
					// URL, because the file on disk is stored encrypted.
					wvContent.loadDataWithBaseURL(filePath,content, "application/xhtml+xml", "utf-8", "");
				} else
				{
					// Any other extension is treated as an image; BitmapFactory.decodeFile returns
					// null for an unreadable file, which leaves the view empty.
					pvContent.setVisibility(View.VISIBLE);
					ivContent.setVisibility(View.GONE);
					wvContent.setVisibility(View.GONE);
					pvContent.setImageBitmap(BitmapFactory.decodeFile(mEpubManager.getDirectoryPath()
							+ "/" + mediaSrc));
				}

			}
			// Image rows are inserted at child index 0.
			container.addView(itemView, 0);
		}

		/**
		 * Captures the bridge object at construction, so each page keeps its own interface even
		 * after later pages overwrite the adapter field.
		 */
		public class EnhancedWebViewClient extends WebViewClient
		{
			private final EnhanceJavaScriptInterface pageInterface = javaScriptInterface;

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// A link containing the close scheme removes the quiz from the reader's stack;
				// returning true stops the WebView from loading any clicked URL.
				if (url.contains(STR_CLOSE))
				{
					mEpubReader.removeQuizFromStack();
				}

				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);

				// After each load the bridge script is injected first, then show_video() is called
				// in the page.
				pageInterface.injectJavascript();

				loadJavaScript("show_video()", view);
			}
		}

		@Override
		public void finishUpdate(View arg0)
		{
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1)
		{
		}

		/**
		 * Returning null means no pager state is saved or restored across recreation.
		 */
		@Override
		public Parcelable saveState()
		{
			return null;
		}

		@Override
		public void startUpdate(View arg0)
		{
		}

		private String STR_CLOSE = "closegenericmedia://";
	}

	// Switches from media view back to reading. The constructor opens the book database on the
	// calling thread, the lookup and anchor parsing run in the background, and the fragment swap
	// runs on the UI thread.
	private class SwitchToReadModeTask extends
			AsyncTask<Void, Void, Void>
	{

		private SQLLiteHelper sqlLiteHelper;
		MediaPoint mediaPoint;

		public SwitchToReadModeTask(MediaPoint point)
		{
			mediaPoint = point;
			sqlLiteHelper = new SQLLiteHelper(mEpubReader,
					EPUBManager.getInstance().getCurrentBookItem().getId());
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// Maps the media point id to its navigation point and stores it in the fragment's
			// field.
			selectedNavpoint = sqlLiteHelper.getNavPointFromMediaPoint(mediaPoint.getId());

			String href = selectedNavpoint.getNavContent().getSrc();
			// For example, "chapter3.xhtml#fig2" sets the anchor to "#fig2"; an href without '#'
			// clears the anchor to null.
			if (href != null && href.length() > 0 && href.contains("#"))
			{
				String[] anchorLinkFromHref = href.split("#");
				mEpubReader.setEnhancedAnchorLink("#" + anchorLinkFromHref[1]);

			} else
			{
				mEpubReader.setEnhancedAnchorLink(null);
			}
			// The spine item is looked up with the full href, including any fragment.
			mEpubReader.mSpineItem = mEpubManager.getSpineforAnchorLink(href);
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);

			onLoadWebViewForSpineNavigation();

		}
	}

	// Of the WebViewLoadListener callbacks, only spine navigation does anything in this fragment.
	@Override
	public void onLoadWebViewSetting()
	{

	}

	@Override
	public void onLoadWebViewForSpineNavigation()
	{
		mEpubReader.replaceWebviewFragment();
	}

	@Override
	public void onLoadWebviewWithNBHNavigation(String searchQuery)
	{

	}

	@Override
	public void onLoadWebviewWithAnchorLink(String anchorLink)
	{
		
	}

	@Override
	public void onLoadWebviewForTOCItem(TOCItem tocItem)
	{
		
	}
	
	// Runs a JavaScript call in the given WebView through the shared JavaScriptInterface helper.
	private static void loadJavaScript(final String pJavaScriptFunction,
			WebView webview)
	{
		JavaScriptInterface.loadJavascript(pJavaScriptFunction, webview);
	}
}
