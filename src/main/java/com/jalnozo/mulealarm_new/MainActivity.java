/*
 * Runs the app's main screen: a tab bar and a three-page pager kept on the same index, showing a
 * settings page, a market page and a mule page. The settings page edits up to four keywords, saves
 * them to shared preferences and starts or cancels a repeating alarm broadcast. The market and
 * mule pages wrap WebViews; the market page also shows the saved keywords as search shortcuts.
 * Pages are built lazily by the pager adapter and cached in fields, so handlers that touch the
 * WebViews rely on the pager having created them first. A preference listener redraws the market
 * keywords whenever the keyword preference is committed.
 */
package com.jalnozo.mulealarm_new;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnozo.mulealarm_new.common.Constants;
import com.jalnozo.mulealarm_new.util.CommonSystemUtil;
import com.jalnozo.mulealarm_new.util.InputMethodUtil;
import com.jalnozo.mulealarm_new.util.Logger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Shares the cached page views, the WebViews and the keyword set between the pager adapter, the
 * key handling and the alarm-intent handling; the WebView fields stay null until the pager
 * instantiates their page.
 */
public class MainActivity extends AppCompatActivity {
	
	private WebView wvMarketView, wvMulepageView;
	
	private Toolbar mToolbar;
	/**
	 * Each page is inflated once in instantiateItem and returned from these fields afterwards, so
	 * a page keeps its state while the user swipes.
	 */
	private View vSettingsView, vMarketView, vMulePageView;
	
	private Context mContext;
	private SharedPreferences pref;
	/**
	 * One editor reused for every keyword and alarm write; each change is written with commit(),
	 * synchronously.
	 */
	private SharedPreferences.Editor prefEditor;
	/**
	 * Keywords shown on both the settings and market pages. The add handler caps it at four,
	 * matching the four market label slots filled by index. On Honeycomb and later,
	 * instantiateItem replaces it with the set returned by getStringSet.
	 */
	private Set<String> keywordSet = new HashSet<>();
	
	private TabHost tabHost;
	private ViewPager vpPager;
	private LinearLayout llAdLayout, llMarketKeywordLayout;
	/**
	 * Returned by getCount; it matches the three tabs added in initData and the three positions
	 * instantiateItem builds.
	 */
	private final int PAGE_COUNT = 3;
	
	private AdView mAdView;
	private RewardedVideoAd mRewardedVideoAd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		
		mToolbar = findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		// The toolbar shows only the options menu, with no title text.
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		Logger.e(Constants.LOG_TAG, "onCreate()");
		Logger.e(Constants.LOG_TAG, "CommonSystemUtil.getOSVersion() = " + CommonSystemUtil.getOSVersion());
		
		// Set before initData, which builds the pager adapter and its dialogs from this context.
		mContext = this;
		pref = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
		prefEditor = pref.edit();
		// Fires on the commits made by the keyword add and delete handlers, so the market page's
		// labels follow the settings page.
		pref.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
		
		// Order matters: initData uses the tab host and pager found by initLayout, and the adapter
		// it installs is what later creates the WebViews.
		initLayout();
		initData();
		initAds();
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		Logger.e(Constants.LOG_TAG, "onNewIntent()");
		// Storing the new intent makes getIntent() inside initAction return it instead of the
		// intent that first launched the activity.
		setIntent(intent);
	    initAction();
		super.onNewIntent(intent);
	}
	
	@SuppressWarnings("ResourceType")
	private void initLayout() {
		tabHost = findViewById(R.id.tab_host);
		vpPager = findViewById(R.id.vp_pager);
		llAdLayout = findViewById(R.id.ll_ad_layout);
	}
	
	private void initAds() {
		// Ads must be initialized with the app id before the banner and rewarded ads are requested
		// below.
		MobileAds.initialize(this, getString(R.string.ads_app_id));
		
		mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
		// A single rewarded-ad instance serves the donate menu item; the listener below reloads it
		// after every close, failure or completion so one is ready for the next tap.
		mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
		mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
			@Override
			public void onRewardedVideoAdLoaded() {
				Log.e(Constants.LOG_TAG, "onRewardedVideoAdLoaded()");
			}
			
			@Override
			public void onRewardedVideoAdOpened() {
			}
			
			@Override
			public void onRewardedVideoStarted() {
			}
			
			@Override
			public void onRewardedVideoAdClosed() {
				Log.e(Constants.LOG_TAG, "onRewardedVideoAdClosed()");
				loadRewardedVideoAd();
			}
			
			@Override
			public void onRewarded(RewardItem reward) {
				Log.e(Constants.LOG_TAG, "onRewarded() getType() " + reward.getType());
				Log.e(Constants.LOG_TAG, "onRewarded() getAmount() " + reward.getAmount());
			}
			
			@Override
			public void onRewardedVideoAdLeftApplication() {
				Log.e(Constants.LOG_TAG, "onRewardedVideoAdLeftApplication()");
			}
			
			@Override
			public void onRewardedVideoAdFailedToLoad(int errorCode) {
				Log.e(Constants.LOG_TAG, "onRewardedVideoAdFailedToLoad() " + errorCode);
				loadRewardedVideoAd();
			}
			
			@Override
			public void onRewardedVideoCompleted() {
				Log.e(Constants.LOG_TAG, "onRewardedVideoCompleted()");
				loadRewardedVideoAd();
			}
		});
		// First request; later ones come from the listener callbacks.
		loadRewardedVideoAd();
	}
	
	/**
	 * Each call requests a fresh rewarded ad with the reward unit id; isLoaded in
	 * onOptionsItemSelected reports when it has arrived.
	 */
	private void loadRewardedVideoAd() {
		mRewardedVideoAd.loadAd(getString(R.string.ads_reward_id), new AdRequest.Builder().build());
	}
	
	/**
	 * Each tab gets an empty placeholder from TabFactory; the visible content comes from the
	 * pager, and the two listeners keep tab index and page index equal (0 settings, 1 market, 2
	 * mule page).
	 */
	private void initData() {
		tabHost.setup();
		
		TabHost.TabSpec tab1 = tabHost.newTabSpec(getString(R.string.settings));
		tab1.setIndicator(getString(R.string.settings));
		tab1.setContent(new TabFactory());
		tabHost.addTab(tab1);
		
        TabHost.TabSpec tab2 = tabHost.newTabSpec(getString(R.string.market));
        tab2.setIndicator(getString(R.string.market));
        tab2.setContent(new TabFactory());
        tabHost.addTab(tab2);

        TabHost.TabSpec tab3 = tabHost.newTabSpec(getString(R.string.mule_page));
        tab3.setIndicator(getString(R.string.mule_page));
        tab3.setContent(new TabFactory());
        tabHost.addTab(tab3);
        
        tabHost.setOnTabChangedListener(mOnTabChangeListener);
        
        vpPager.setAdapter(new PagerAdapterClass(mContext));
        vpPager.setOnPageChangeListener(mOnPageChangeListener);
        
        // When an alarm is running, the pager switches to the market page and handles the intent
        // once it has been laid out.
        if (pref.getBoolean(Constants.PREF_ALARM_RUNNING, false)) {
			// The wait runs on a worker thread so onCreate returns and the pager can lay out
			// meanwhile.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// initAction dereferences wvMarketView, which instantiateItem creates in
						// the pager's first layout; a post to the pager runs after that layout.
						Thread.sleep(800);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					vpPager.post(new Runnable() {
						@Override
						public void run() {
							vpPager.setCurrentItem(1);
							initAction();
						}
					});
				}
				
			}).start();
		}
	}

	/**
	 * Reads the action of the current intent, either the launch intent or the one stored by
	 * onNewIntent. For the alarm action it moves to the market page, loads the market home page
	 * and hides the keyword buttons; any other action leaves the screen as is.
	 */
	private void initAction() {
		String action = getIntent().getAction();
		
		if (action.equals(Constants.INTENT_ACTION_MULE_ALRAM)) {
			String url = getIntent().getStringExtra("keyword");
			
			// switch to the market page
			if (vpPager.getCurrentItem() != 1) {
				vpPager.setCurrentItem(1);
			}
			wvMarketView.loadUrl(Constants.MARKET_URL);
			wvMarketView.setVisibility(View.VISIBLE);
			// With history cleared, the back key in onKeyDown finds nothing to go back to and
			// returns to the keyword list instead of an earlier search.
			wvMarketView.clearHistory();
			llMarketKeywordLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sleeps 800 ms on a worker thread, then moves the pager to the market page on the UI thread
	 * through runOnUiThread.
	 */
	private void requestData(Set<String> keywordSet) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(800);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						vpPager.setCurrentItem(1);
					}
				});
			}
			
		}).start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.donate:
			// If no rewarded ad has finished loading, the tap is consumed and nothing is shown.
			if (mRewardedVideoAd.isLoaded()) {
				mRewardedVideoAd.show();
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.e(Constants.LOG_TAG, "onKeyDown");
		if (keyCode == KeyEvent.KEYCODE_BACK && vpPager.getCurrentItem() == 1) {
			if (wvMarketView.canGoBack()) {
				wvMarketView.goBack();
				return true;
			} else {
				if (wvMarketView.getVisibility() == View.VISIBLE) {
					wvMarketView.stopLoading();
					wvMarketView.clearCache(true);
					wvMarketView.clearView();
					// Loading a blank page clears what was displayed; onPageFinished repeats this
					// reset when that load ends.
					wvMarketView.loadUrl("about:blank");
					wvMarketView.clearHistory();
					wvMarketView.setVisibility(View.GONE);
					llMarketKeywordLayout.setVisibility(View.VISIBLE);
					
					return true;
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK && vpPager.getCurrentItem() == 2) {
			if (wvMulepageView.canGoBack()) {
				wvMulepageView.goBack();
				return true;
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		// Replaces the default finish with a confirmation: only OK finishes the activity, Cancel
		// just dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.information);
		builder.setMessage(R.string.exit_app);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		builder.show();
	}
	
	@Override
	public void onPause() {
		// The rewarded ad is paused, resumed and destroyed with the activity's lifecycle.
		mRewardedVideoAd.pause(this);
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mRewardedVideoAd.resume(this);
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
	}
	
	@Override
	public void onDestroy() {
		// Each WebView is still null if its page was never instantiated, hence the checks below.
		mRewardedVideoAd.destroy(this);
		
		if (wvMarketView != null) {
			wvMarketView.stopLoading();
			wvMarketView.clearView();
		}
		
		if (wvMulepageView != null) {
			wvMulepageView.stopLoading();
			wvMulepageView.clearView();
		}
		
		super.onDestroy();
	}
	
	/**
	 * Builds each page once and caches it in the activity's fields. Since destroyItem leaves pages
	 * attached, a cached page is returned as is without being added to the pager again.
	 */
	private class PagerAdapterClass extends PagerAdapter {
		private LayoutInflater mInflater;

		@SuppressLint("InflateParams")
		public PagerAdapterClass(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		
		/**
		 * Builds one keyword chip with width 0 and weight 1, so the chips split the row width
		 * equally with 5 px margins; tapping a chip opens the delete dialog for it.
		 */
		private TextView getKeywordView(final LinearLayout llKeywordLayout, String keyword) {
			final TextView tvKeyword;
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			lp.setMargins(5, 5, 5, 5);
			// Inflated without a parent, so the layout params are set by hand on the next line.
			tvKeyword = (TextView) mInflater.inflate(R.layout.keyword_view, null);
			tvKeyword.setLayoutParams(lp);
			tvKeyword.setText(keyword);
			tvKeyword.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDeleteDialog(llKeywordLayout, tvKeyword);
				}
			});
			
			return tvKeyword;
		}
		
		/**
		 * On OK, removes the chip and its keyword, then rewrites the whole keyword preference:
		 * below Honeycomb as a comma-joined string, otherwise as a string set. Each commit fires
		 * the preference listener, which redraws the market labels.
		 */
		private void showDeleteDialog(final LinearLayout llKeywordLayout, final TextView tvKeyword) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(R.string.delete);
			builder.setMessage(R.string.keyword_delete);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					llKeywordLayout.removeView(tvKeyword);
					keywordSet.remove(tvKeyword.getText());
					if (CommonSystemUtil.getOSVersion() < Build.VERSION_CODES.HONEYCOMB) {
						// Keywords a and b become "a,b," in the set's iteration order;
						// String.split drops the trailing empty piece when this is read back.
						String tmpString = new String();
						for (String str : keywordSet) {
							tmpString += str + ",";
						}
						prefEditor.remove("keyword").commit();
						prefEditor.putString("keyword", tmpString).commit();
					} else {
						prefEditor.remove("keyword").commit();
						prefEditor.putStringSet("keyword", keywordSet).commit();
					}
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			
			builder.show();
		}

		@NonNull
		@SuppressLint("ResourceType")
		@Override
		public Object instantiateItem(@NonNull ViewGroup pager, int position) {
			View view = null;

			if (position == 0) {
				if (vSettingsView != null) {
					return vSettingsView;
				}
				
				vSettingsView = mInflater.inflate(R.layout.main_settings_view, null);
				view = vSettingsView;
				
				final LinearLayout llKeywordLayout = view.findViewById(R.id.ll_keyword_layout);
				final EditText etKeyword = view.findViewById(R.id.et_keyword);
				final Spinner spTimeSpinner = view.findViewById(R.id.sp_time_spinner);
				final Button btnAlarmStart = view.findViewById(R.id.btn_alarm_start);
				final Button btnAlarmStop = view.findViewById(R.id.btn_alarm_stop);
				final ProgressBar pbProgress = view.findViewById(R.id.pb_progress);
				Button btnAddKeyword = view.findViewById(R.id.btn_add);
				// Rejects blank input and any addition once four keywords exist. A duplicate
				// leaves the set unchanged but still rewrites the preference and rebuilds the
				// chips.
				btnAddKeyword.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String inputString = etKeyword.getText().toString();
						if (inputString.trim().length() == 0) {
							Toast.makeText(mContext, R.string.keyword_empty, Toast.LENGTH_SHORT).show();
							return;
						}
						
						if (keywordSet.size() >= 4) {
							Toast.makeText(mContext, R.string.keyword_full, Toast.LENGTH_SHORT).show();
							return;
						}
						
						keywordSet.add(inputString);
						
						if (CommonSystemUtil.getOSVersion() < Build.VERSION_CODES.HONEYCOMB) {
							String tmpString = new String();
							for (String str : keywordSet) {
								tmpString += str + ",";
							}
							prefEditor.remove("keyword").commit();
							prefEditor.putString("keyword", tmpString).commit();
						} else {
							prefEditor.remove("keyword").commit();
							prefEditor.putStringSet("keyword", keywordSet).commit();
						}
						
						// All chips are rebuilt so their order follows the set's iteration order
						// after the addition.
						llKeywordLayout.removeAllViews();
						for (String keyword : keywordSet) {
							llKeywordLayout.addView(getKeywordView(llKeywordLayout, keyword));
						}
						etKeyword.setText("");
						InputMethodUtil.hideInputMethod(mContext);
					}
				});
				
				// Below Honeycomb the preference is one comma-joined string: "a,b," splits into a
				// and b, and an empty stored value yields no keywords.
				if (CommonSystemUtil.getOSVersion() < Build.VERSION_CODES.HONEYCOMB) {
					String tmpKeyword = pref.getString("keyword", "").trim();
					String[] keywordSplit = new String[0];
					if (tmpKeyword.length() != 0) {
						keywordSplit = tmpKeyword.split(",");
					}
					for (String str : keywordSplit) {
						keywordSet.add(str);
					}
				} else {
					// When the key is absent the current, still empty set is returned as the
					// default.
					keywordSet = pref.getStringSet("keyword", keywordSet);
				}
				
				Logger.e(Constants.LOG_TAG, "keywordSet size : " + keywordSet.size());
				for (String keyword : keywordSet) {
					llKeywordLayout.addView(getKeywordView(llKeywordLayout, keyword));
				}
				
				// The positions 0 to 4 of these labels (1, 5, 10 and 30 minutes, 1 hour) index
				// Constants.TIME_FREQ_ARRAY in the start handler, so both stay in the same order.
				ArrayList<String> timeFreqList = new ArrayList<>();
				timeFreqList.add("1분");
				timeFreqList.add("5분");
				timeFreqList.add("10분");
				timeFreqList.add("30분");
				timeFreqList.add("1시간");
				ArrayAdapter<String> timeFreqAdapter = new ArrayAdapter<>
					(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, timeFreqList);
				spTimeSpinner.setPromptId(R.string.time_frequency);
				spTimeSpinner.setAdapter(timeFreqAdapter);
				spTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					}
					
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
				// Defaults to the second entry, 5 minutes; a running alarm's saved position
				// replaces it further down.
				spTimeSpinner.setSelection(1);
				
				btnAlarmStart.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlarmManager am = (AlarmManager) mContext.getSystemService(ALARM_SERVICE);
						
						// The same PendingIntent as the stop button's and BootCompletedReceiver's, so
						// either can replace or cancel this alarm; the first fire is one interval
						// from now.
						PendingIntent pendingIntent = 
								PendingIntent.getBroadcast(mContext, 0, new Intent(Constants.INTENT_ACTION_MULE_ALRAM), PendingIntent.FLAG_CANCEL_CURRENT);
						int timeFreqPos = spTimeSpinner.getSelectedItemPosition();
						long freq = Constants.TIME_FREQ_ARRAY[timeFreqPos];
						// RTC_WAKEUP wakes the device to deliver the broadcast; with interval freq
						// the first delivery is due freq after now and then every freq after that.
						am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + freq, freq, pendingIntent);
						// The running flag and chosen position drive initData's jump to the market
						// page and the UI restore at the end of this page's setup.
						prefEditor.putBoolean(Constants.PREF_ALARM_RUNNING, true).putInt(Constants.PREF_TIME_FREQ_POS, timeFreqPos).commit();
						
						btnAlarmStart.setVisibility(View.GONE);
						btnAlarmStop.setVisibility(View.VISIBLE);
						pbProgress.setVisibility(View.VISIBLE);
						requestData(keywordSet);
					}
				});
				
				btnAlarmStop.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlarmManager am = (AlarmManager) mContext.getSystemService(ALARM_SERVICE);
						
						PendingIntent pendingIntent = 
								PendingIntent.getBroadcast(mContext, 0, new Intent(Constants.INTENT_ACTION_MULE_ALRAM), PendingIntent.FLAG_CANCEL_CURRENT);
						// Cancel matches the alarm by an equal PendingIntent, which the same
						// action and request code 0 provide.
						am.cancel(pendingIntent);
						// Clearing the flag means the next launch neither jumps to the market page
						// nor shows the stop button.
						prefEditor.putBoolean(Constants.PREF_ALARM_RUNNING, false).commit();
						
						btnAlarmStart.setVisibility(View.VISIBLE);
						btnAlarmStop.setVisibility(View.GONE);
						pbProgress.setVisibility(View.GONE);
					}
				});
				
				// Restores the running state so the start button stays hidden; the saved position
				// defaults to 1 if it was never stored.
				if (pref.getBoolean(Constants.PREF_ALARM_RUNNING, false)) {
					spTimeSpinner.setSelection(pref.getInt(Constants.PREF_TIME_FREQ_POS, 1));
					btnAlarmStart.setVisibility(View.GONE);
					btnAlarmStop.setVisibility(View.VISIBLE);
					pbProgress.setVisibility(View.VISIBLE);
				}
			} else if (position == 1) {
				if (vMarketView != null) {
					return vMarketView;
				}
				
				vMarketView = mInflater.inflate(R.layout.main_market_view, null);
				view = vMarketView;
				
				wvMarketView = view.findViewById(R.id.wv_webview);
                wvMarketView.getSettings().setJavaScriptEnabled(true);
                // Links stay inside the WebView; the chrome client drives the page's progress bar.
                wvMarketView.setWebViewClient(new WebViewClientClass());
                wvMarketView.setWebChromeClient(new WebChromeClientClass());

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					// Serves cached content when it exists, even if stale, and only goes to the
					// network otherwise.
					wvMarketView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
				}
				
				llMarketKeywordLayout = view.findViewById(R.id.ll_market_keyword_layout);
				
				final TextView[] tvMarketKeyword = new TextView[4];
				tvMarketKeyword[0] = view.findViewById(R.id.tv_keyword_00);
				tvMarketKeyword[1] = view.findViewById(R.id.tv_keyword_01);
				tvMarketKeyword[2] = view.findViewById(R.id.tv_keyword_02);
				tvMarketKeyword[3] = view.findViewById(R.id.tv_keyword_03);
				// Each label opens a search for its own text, built by AlarmReceiver.getSearchUri
				// from the market URL, and shows the WebView over the keyword list.
				for (final TextView textView : tvMarketKeyword) {
					textView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Uri uri = AlarmReceiver.getSearchUri(Constants.MARKET_URL, textView.getText().toString());
							
							wvMarketView.loadUrl(uri.toString());
							wvMarketView.setVisibility(View.VISIBLE);
							wvMarketView.clearHistory();
							llMarketKeywordLayout.setVisibility(View.GONE);
						}
					});
				}
				
				// Fills the first labels in the set's iteration order; three keywords fill slots 0
				// to 2.
				int textCount = 0;
				for (String keyword : keywordSet) {
					tvMarketKeyword[textCount].setText(keyword);
					tvMarketKeyword[textCount++].setVisibility(View.VISIBLE);
				}
			} else if (position == 2) {
				if (vMulePageView != null) {
					return vMulePageView;
				}
				
				vMulePageView = mInflater.inflate(R.layout.main_mulepage_view, null);
				view = vMulePageView;
				
				wvMulepageView = view.findViewById(R.id.wv_webview);
				wvMulepageView.getSettings().setJavaScriptEnabled(true);
				wvMulepageView.setWebViewClient(new WebViewClientClass());
				wvMulepageView.setWebChromeClient(new WebChromeClientClass());
				// The mule page loads its site as soon as it is built, without waiting for the
				// user to open it.
				wvMulepageView.loadUrl(Constants.MULE_URL);
			}
			
			pager.addView(view, 0);

			return view;
		}

		@Override
		public void destroyItem(@NonNull ViewGroup pager, int position, @NonNull Object view) {
		}

		@Override
		public boolean isViewFromObject(@NonNull View pager, @NonNull Object view) {
			return pager == view;
		}

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}
	}
	
	private class WebViewClientClass extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.e(Constants.LOG_TAG, "view url : " + url);
			view.loadUrl(url);
			return true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			Logger.e(Constants.LOG_TAG, "view url : " + url);
			
			if (vpPager.getCurrentItem() == 1 && url.equals("about:blank")) {
				wvMarketView.stopLoading();
				wvMarketView.clearCache(true);
				wvMarketView.clearView();
				wvMarketView.clearHistory();
				wvMarketView.setVisibility(View.GONE);
				llMarketKeywordLayout.setVisibility(View.VISIBLE);
			}
			super.onPageFinished(view, url);
			
		}
	}
	
	private class WebChromeClientClass extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        	// Uses the progress bar on the reporting WebView's own page; the market page has none.
        	ProgressBar pbProgress = ((View) view.getParent()).findViewById(R.id.pb_progress);
        	if (pbProgress == null) {
        		return;
        	}
        	
        	pbProgress.setProgress(newProgress);
        	// The bar hides at 100 percent and reappears for any lower value, so it also shows
        	// again when a new page starts loading.
        	if (newProgress == 100) {
        		pbProgress.setVisibility(View.GONE);
        	} else {
        		pbProgress.setVisibility(View.VISIBLE);
        	}
        }
    }
	
	/**
	 * Each tab gets a zero-size empty view, so tabs serve only as indicators and the pager shows
	 * the content.
	 */
	private class TabFactory implements TabHost.TabContentFactory {
		@Override
		public View createTabContent(String tag) {
			View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}
	
	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Swiping the pager selects the matching tab.
			tabHost.setCurrentTab(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
	
	private TabHost.OnTabChangeListener mOnTabChangeListener = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String tabId) {
			// Tapping a tab moves the pager to the same index.
			vpPager.setCurrentItem(tabHost.getCurrentTab());
		}
	};
	
	/**
	 * For the keyword key it clears all four market labels and refills the first ones from
	 * keywordSet; two keywords show slots 0 and 1 and leave 2 and 3 hidden. It fires for removals
	 * as well as puts, so the delete and add handlers each trigger it twice.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener = 
			new SharedPreferences.OnSharedPreferenceChangeListener() {
				@Override
				public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
					Logger.e(Constants.LOG_TAG, "onSharedPreferenceChanged " + key);
					if (key.contentEquals("keyword")) {
						final TextView[] tvMarketKeyword = new TextView[4];
						tvMarketKeyword[0] = vMarketView.findViewById(R.id.tv_keyword_00);
						tvMarketKeyword[1] = vMarketView.findViewById(R.id.tv_keyword_01);
						tvMarketKeyword[2] = vMarketView.findViewById(R.id.tv_keyword_02);
						tvMarketKeyword[3] = vMarketView.findViewById(R.id.tv_keyword_03);
						
						for (TextView textView : tvMarketKeyword) {
							textView.setText("");
							textView.setVisibility(View.GONE);
						}
						
						int textCount = 0;
						for (String keyword : keywordSet) {
							tvMarketKeyword[textCount].setText(keyword);
							tvMarketKeyword[textCount++].setVisibility(View.VISIBLE);
						}
					}
				}
			};
}
