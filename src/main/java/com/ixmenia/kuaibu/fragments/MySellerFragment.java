/*
 * Builds the seller side of the "mine" screen. It inflates the layout, binds views by injection
 * and lookup, and wires click handlers that open the order, product, shop, quote, collection and
 * about screens. It fills the header and order-count labels from the cached user. Nearly every
 * handler checks glApplication.isLogin() first and opens UserLoginActivity instead when it is
 * false. State shared across methods is userInfo, which initData and onResume reload from
 * GlobleCache, plus the view fields that initView must assign before controlView, initData or any
 * click handler touches them.
 */
package com.ixmenia.kuaibu.fragments;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.activities.AboutActivity;
import com.ixmenia.kuaibu.activities.MYQuotedPriceActivity;
import com.ixmenia.kuaibu.activities.MyCollectActivity;
import com.ixmenia.kuaibu.activities.ProductManagerActivity;
import com.ixmenia.kuaibu.activities.SellerWaitActivity;
import com.ixmenia.kuaibu.activities.ShopAuthActivity;
import com.ixmenia.kuaibu.activities.ShopManagerActivity;
import com.ixmenia.kuaibu.activities.UserLoginActivity;
import com.ixmenia.kuaibu.activities.order.OrderManger;
import com.ixmenia.kuaibu.activities.order.OrderStatusManager;
import com.ixmenia.kuaibu.app.glApplication;
import com.ixmenia.kuaibu.managers.GlobleCache;
import com.ixmenia.kuaibu.managers.UpdateVersion;
import com.ixmenia.kuaibu.models.enums.OrderStatusType;
import com.ixmenia.kuaibu.network.helper.HttpHelper;
import com.ixmenia.kuaibu.network.helper.XHttpRequest;
import com.ixmenia.kuaibu.network.model.order.OrderCountRequest;
import com.ixmenia.kuaibu.network.model.order.OrderCountResponse;
import com.ixmenia.kuaibu.network.model.user.User;
import com.ixmenia.kuaibu.utils.ImageLoaderOptions;
import com.ixmenia.kuaibu.utils.UIHelper;
import com.ixmenia.kuaibu.views.CustomDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * The fields annotated with ViewInject are filled by ViewUtils.inject in onCreateView, so they are
 * null until that call has run.
 */
public class MySellerFragment extends BaseFragment {

	/**
	 * Indicator dot driven by GlobleCache.getSellerOrder(); initView hides it and onResume shows
	 * it only when that cached value is above zero.
	 */
	@ViewInject(R.id.order_message_cont)
	ImageView orderMessageDot;

	/**
	 * Each of the four status layouts gets a handler in controlView that passes its
	 * OrderStatusType constant to OrderStatusManager.
	 */
	@ViewInject(R.id.ll_order_pay)
	LinearLayout orderPayLay;

	@ViewInject(R.id.ll_order_refund)
	LinearLayout orderRefundLay;

	@ViewInject(R.id.ll_order_send)
	LinearLayout orderSendLay;

	@ViewInject(R.id.ll_order_receive)
	LinearLayout orderReceiveLay;

	private RelativeLayout header;
	private ImageView avatarView;
	private RelativeLayout loginLayout;
	private TextView usernameText;
	private RelativeLayout orderStatusLayout;
	/**
	 * Count labels are set by updateOrderCount from response fields s1, s2, s3 and s5, or set to
	 * "-" when logged out.
	 */
	private TextView orderPay;
	private TextView orderSend;
	private TextView orderReceive;
	private TextView orderRefund;
	/**
	 * Holds the cached user while logged in and null otherwise; it is sent as the "userinfo" extra
	 * to the product and shop management screens.
	 */
	private User userInfo;

	private RelativeLayout mRlSetting;
	private TextView mTvExit;
	private TextView mTvShare;
	private TextView mTvVersion;
	/**
	 * A new popup is built on every tap of the settings row; each item's handler dismisses it
	 * before acting.
	 */
	private PopupWindow mPopupWindow;
	/**
	 * Share controller obtained for the "com.umeng.share" descriptor; shareView sets its content
	 * and handlers, and the share item in the popup opens it.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	/**
	 * Created in shareView and registered on mController just before each openShare call.
	 */
	private SocializeListeners.SnsPostListener mSnsPostListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so root layout params in the XML are not resolved against
		// container.
		View rootView = inflater.inflate(R.layout.fragment_my_seller, null);
		// Must run before initView, which calls setVisibility on the injected orderMessageDot, and
		// before controlView, which sets listeners on the injected layouts.
		ViewUtils.inject(this, rootView);
		// Replaces this fragment with MyBuyerFragment in fl_mine_container using enter, exit and
		// pop animations; addToBackStack lets Back return to the seller view.
		rootView.findViewById(R.id.rl_my_seller).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						FragmentManager manager = getFragmentManager();
						FragmentTransaction transaction = manager
								.beginTransaction();
						MyBuyerFragment myBuyerFragment = new MyBuyerFragment();
						transaction
								.setCustomAnimations(
										R.anim.zoom_slide_vertical_tablet_right_in,
										R.anim.zoom_slide_vertical_left_out,
										R.anim.zoom_slide_vertical_tablet_left_in,
										R.anim.zoom_slide_vertical_right_out);
						transaction.replace(R.id.fl_mine_container,
								myBuyerFragment);
						transaction.addToBackStack(null);
						transaction.commit();
					}
				});

		// Order matters: initView assigns the view fields that controlView and initData
		// dereference, and initData reads usernameText and header, so it must follow initView.
		initView(rootView);
		controlView();
		initData();
		shareView();

		rootView.findViewById(R.id.ll_buy_manger).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Logged-in users open ProductManagerActivity with userInfo under
						// "userinfo"; others are sent to UserLoginActivity, the fallback used by
						// most entries below.
						if (glApplication.isLogin()) {

							Intent intent = new Intent(getActivity(),
									ProductManagerActivity.class);

							Bundle bundle = new Bundle();
							bundle.putSerializable("userinfo", userInfo);
							intent.putExtras(bundle);

							startActivity(intent);

						} else {

							getActivity().startActivity(
									new Intent(getActivity(),
											UserLoginActivity.class));

						}

					}
				});

		rootView.findViewById(R.id.ll_coming).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (glApplication.isLogin()) {
							Intent intent = new Intent(getActivity(),
									SellerWaitActivity.class);
							startActivity(intent);
						} else {
							getActivity().startActivity(
									new Intent(getActivity(),
											UserLoginActivity.class));

						}
					}
				});

		rootView.findViewById(R.id.ll_collect_manager).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (glApplication.isLogin()) {
							Intent itMycollect = new Intent(getActivity(),
									MyCollectActivity.class);
							itMycollect.putExtra("typeid", 0);
							startActivity(itMycollect);
						} else {
							getActivity().startActivity(
									new Intent(getActivity(),
											UserLoginActivity.class));

						}
					}
				});

		rootView.findViewById(R.id.ll_shop_manger).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						if (glApplication.isLogin()) {

							Intent intent = new Intent(getActivity(),
									ShopManagerActivity.class);

							Bundle bundle = new Bundle();
							bundle.putSerializable("userinfo", userInfo);
							intent.putExtras(bundle);

							startActivity(intent);

						} else {

							getActivity().startActivity(
									new Intent(getActivity(),
											UserLoginActivity.class));

						}
					}
				});

		rootView.findViewById(R.id.ll_order_manger).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						if (glApplication.isLogin()) {

							// Passes the "seller" role string, the same value used by the count
							// request and the status handlers in controlView.
							OrderManger.start(getActivity(), "seller");

						} else {

							getActivity().startActivity(
									new Intent(getActivity(),
											UserLoginActivity.class));

						}
					}
				});

		rootView.findViewById(R.id.ll_baojia_manger).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						if (glApplication.isLogin()) {
							MYQuotedPriceActivity.startActivity(getActivity());
						} else {
							getActivity().startActivity(
									new Intent(getActivity(),
											UserLoginActivity.class));
						}
					}
				});

		rootView.findViewById(R.id.ll_shop_auth).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						if (glApplication.isLogin()) {
							ShopAuthActivity.start(getActivity());
						} else {
							getActivity().startActivity(
									new Intent(getActivity(),
											UserLoginActivity.class));
						}
					}
				});

		// The one entry in this method with no login check, so logged-out users reach it too.
		rootView.findViewById(R.id.ll_about_us).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AboutActivity.start(getActivity());
					}
				});

		// Settings popup with exit, share and version check entries
		mRlSetting = (RelativeLayout) rootView
				.findViewById(R.id.rl_more_feature);
		// Each tap inflates a new popup view and rebinds mTvExit, mTvShare and mTvVersion to its
		// views, so these fields always point at the latest popup.
		mRlSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View popupView = LayoutInflater.from(getActivity()).inflate(
						R.layout.popwindow_user_setting, null);
				mTvExit = (TextView) popupView
						.findViewById(R.id.tv_myseller_exit);
				mTvShare = (TextView) popupView
						.findViewById(R.id.tv_myseller_share);
				mTvVersion = (TextView) popupView
						.findViewById(R.id.tv_myseller_version);
				// Width is 100 dp converted to pixels, height wraps the content, and the final
				// true makes the window focusable.
				mPopupWindow = new PopupWindow(popupView,
						UIHelper.dpToPxInt(getActivity(), 100.0F),
						ViewGroup.LayoutParams.WRAP_CONTENT, true);
				mPopupWindow.setTouchable(true);
				mPopupWindow.setFocusable(true);
				// Logged-out users get no exit row, since there is no session to end.
				if (!glApplication.isLogin())
					popupView.findViewById(R.id.rl_myseller_exit).setVisibility(
							View.GONE);
				mTvExit.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mPopupWindow.dismiss();
						showExitDialog();
					}
				});
				mTvShare.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mPopupWindow.dismiss();
						// Registering here routes the result of this share to the listener's
						// onComplete, which shows the success or failure toast.
						mController.registerListener(mSnsPostListener);
						mController.openShare(getActivity(), false);
					}
				});
				mTvVersion.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mPopupWindow.dismiss();
						new UpdateVersion(getActivity())
								.checkUpdateVersion(true);
					}
				});
				mPopupWindow.setOutsideTouchable(true);
				// A background drawable is set so that setOutsideTouchable can dismiss the popup
				// on outside taps; PopupWindow does not react to outside touches without one on
				// older platform releases.
				mPopupWindow.setBackgroundDrawable(new BitmapDrawable(
						getResources(), (Bitmap) null));
				mPopupWindow.showAtLocation(mRlSetting, Gravity.TOP
						| Gravity.RIGHT, 20, 80);
				mPopupWindow.showAsDropDown(mRlSetting);
			}
		});

		// The whole order-status row opens the full seller order list, while the four inner
		// layouts open lists filtered by status.
		orderStatusLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (glApplication.isLogin()) {

					OrderManger.start(getActivity(), "seller");

				} else {

					getActivity().startActivity(
							new Intent(getActivity(), UserLoginActivity.class));

				}
			}
		});

		return rootView;
	}

	/**
	 * Fetches the plain view fields by id; the injected fields are already set, so the dot can be
	 * hidden here and start hidden until onResume decides.
	 */
	private void initView(View rootView) {

		header = (RelativeLayout) rootView
				.findViewById(R.id.rl_my_seller_header);
		loginLayout = (RelativeLayout) rootView.findViewById(R.id.rl_login);
		avatarView = (ImageView) rootView.findViewById(R.id.iv_avatar);
		usernameText = (TextView) rootView.findViewById(R.id.tv_username);
		orderStatusLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_order_status);
		orderPay = (TextView) rootView.findViewById(R.id.order_pay);
		orderSend = (TextView) rootView.findViewById(R.id.order_send);
		orderReceive = (TextView) rootView.findViewById(R.id.order_receive);
		orderRefund = (TextView) rootView.findViewById(R.id.order_refund);

		orderMessageDot.setVisibility(View.GONE);
	}

	private void controlView() {

		// Reacts only when logged out; a tap on this row while logged in does nothing.
		loginLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!glApplication.isLogin()) {

					getActivity().startActivity(
							new Intent(getActivity(), UserLoginActivity.class));

				}
			}
		});

		// The four status handlers differ only in the OrderStatusType constant, whose toString()
		// is passed with "seller" to OrderStatusManager.
		orderPayLay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (glApplication.isLogin()) {
					OrderStatusManager.start(getActivity(), "seller",
							OrderStatusType.PAY.toString());
				} else {
					getActivity()
							.startActivity(
									new Intent(getActivity(),
											UserLoginActivity.class));
				}
			}
		});

		orderReceiveLay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (glApplication.isLogin()) {
					OrderStatusManager.start(getActivity(), "seller",
							OrderStatusType.RECEIVE.toString());
				} else {
					getActivity()
							.startActivity(
									new Intent(getActivity(),
											UserLoginActivity.class));
				}
			}
		});

		orderSendLay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (glApplication.isLogin()) {
					OrderStatusManager.start(getActivity(), "seller",
							OrderStatusType.SEND.toString());
				} else {
					getActivity()
							.startActivity(
									new Intent(getActivity(),
											UserLoginActivity.class));
				}
			}
		});

		orderRefundLay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (glApplication.isLogin()) {
					OrderStatusManager.start(getActivity(), "seller",
							OrderStatusType.REFUND.toString());
				} else {
					getActivity()
							.startActivity(
									new Intent(getActivity(),
											UserLoginActivity.class));
				}
			}
		});

	}

	/**
	 * Assumes GlobleCache returns a user whenever isLogin() is true, because truename is read
	 * below without a null check.
	 */
	private void initData() {
		if (glApplication.isLogin()) {
			userInfo = GlobleCache.getInst().getUser();
		} else {
			userInfo = null;
		}

		if (glApplication.isLogin()) {
			usernameText.setText(userInfo.truename);
			ImageLoader.getInstance().displayImage(userInfo.getAvatar(),
					avatarView, ImageLoaderOptions.circleAvatarImageOption());
			// The thumb is loaded as a bitmap without a target view and, once complete, becomes
			// the header background; an empty imageUri leaves the background as it was.
			ImageLoader.getInstance().loadImage(userInfo.getThumb(),
					new SimpleImageLoadingListener() {

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							if (!TextUtils.isEmpty(imageUri)) {
								Drawable drawable = new BitmapDrawable(
										loadedImage);
								// View.setBackground needs API level 16 or later.
								header.setBackground(drawable);
							}
						}

					});
			// Counts arrive asynchronously, so the labels keep their current text until the
			// response lands.
			updateOrderCount();
		} else {
			// Logged-out state resets avatar, name and header to defaults and shows "-" for each
			// count.
			avatarView.setImageResource(R.drawable.default_user_circle);
			usernameText.setText(R.string.click_login_text);
			header.setBackgroundResource(R.drawable.wodedianpu_backg);
			orderPay.setText("-");
			orderSend.setText("-");
			orderReceive.setText("-");
			orderRefund.setText("-");
		}

	}

	/**
	 * Sends type=seller through OrderCountRequest and writes the response into the four labels.
	 * Concatenation with "" turns each field into its string form, so an s1 of 3 shows as "3". The
	 * send and receive labels take s2 and s3 and the refund label takes s5. A failure leaves the
	 * labels unchanged.
	 */
	private void updateOrderCount() {

		Map<String, String> data = new HashMap<String, String>();
		data.put("type", "seller");

		XHttpRequest request = new OrderCountRequest(data);
		HttpHelper.request(request, OrderCountResponse.class,
				new HttpHelper.Callback<OrderCountResponse>() {

					@Override
					public void onSuccess(OrderCountResponse response) {
						orderPay.setText(response.s1 + "");
						orderSend.setText(response.s2 + "");
						orderReceive.setText(response.s3 + "");
						orderRefund.setText(response.s5 + "");
					}

					@Override
					public void onFailure(int errorCode, String msg) {

					}
				});
	}

	/**
	 * The dialog is not cancelable, so it closes only through the confirm or cancel button.
	 */
	private void showExitDialog() {
		try {
			final CustomDialog dialog = new CustomDialog(getActivity(),
					R.style.MyDialogStyle);
			dialog.setCancelable(false);
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.dialog_exit, null);
			view.findViewById(R.id.exit_sure).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Closes the dialog, ends the session through userLoginOut, then opens
							// the login screen; this fragment redraws its logged-out state on its
							// next onResume.
							dialog.dismiss();
							glApplication.getInstance().userLoginOut();
							getActivity().startActivity(
									new Intent(getActivity(),
											UserLoginActivity.class));
						}
					});
			view.findViewById(R.id.exit_cancle).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			dialog.setView(view);
			dialog.show();
		} catch (Exception ex) {

		}

	}

	/**
	 * Sets the share text and image on mController, builds the post listener, then registers each
	 * platform handler with the SDK; it runs once per onCreateView.
	 */
	private void shareView() {

		mController.setShareContent(getResources().getString(
				R.string.share_content));
		mController.setShareImage(new UMImage(getActivity(),
				R.drawable.kuaibuicon1));

		mController.getConfig().setSsoHandler(new SinaSsoHandler());

		// On status 200 it shows a success toast unless the selected platform is SMS; any other
		// code shows a failure toast and logs the code, e.g. 500 becomes "error code 500".
		mSnsPostListener = new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() {
				Log.i("ShareActivity", "start");
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int stCode,
					SocializeEntity entity) {
				if (stCode == 200) {
					mController.getConfig();
					SHARE_MEDIA selectedMedia = SocializeConfig
							.getSelectedPlatfrom();
					if (selectedMedia != SHARE_MEDIA.SMS) {
						Toast.makeText(getActivity(), "\u5206\u4eab\u6210\u529f", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(getActivity(), "\u5206\u4eab\u5931\u8d25", Toast.LENGTH_SHORT)
							.show();
					Log.d("ShareActivity", "error code " + stCode);
				}
			}
		};
		String appID = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		// Two UMWXHandler instances get the same credentials, target URL and title; only the
		// second is switched to circle mode by setToCircle(true).
		UMWXHandler wxHandler = new UMWXHandler(getActivity(), appID, appSecret);
		wxHandler.setTargetUrl(getString(R.string.share_download_url));
		wxHandler.setTitle(getString(R.string.share_title));
		wxHandler.addToSocialSDK();

		UMWXHandler wxCircleHandler = new UMWXHandler(getActivity(), appID,
				appSecret);
		wxCircleHandler.setTargetUrl(getString(R.string.share_download_url));
		wxCircleHandler.setTitle(getString(R.string.share_title));
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		SmsHandler smsHandler = new SmsHandler();
		smsHandler.addToSocialSDK();

		// The same id and key feed both UMQQSsoHandler and QZoneSsoHandler, but only the first
		// gets a target URL and title.
		String qqPid = "YOUR_QQ_APP_ID";
		String qqKey = "YOUR_QQ_APP_KEY";
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(getActivity(), qqPid,
				qqKey);
		qqSsoHandler.setTargetUrl(getString(R.string.share_download_url));
		qqSsoHandler.setTitle(getString(R.string.share_title));
		qqSsoHandler.addToSocialSDK();

		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(getActivity(),
				qqPid, qqKey);
		qZoneSsoHandler.addToSocialSDK();
	}

	/**
	 * Repeats initData's refresh on every resume, so coming back from login, logout or another
	 * screen redraws name, avatar, header and counts from the current state. It also sets the
	 * message dot, which initData leaves alone.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (glApplication.isLogin()) {
			userInfo = GlobleCache.getInst().getUser();
		} else {
			userInfo = null;
		}

		if (glApplication.isLogin()) {
			usernameText.setText(userInfo.truename);
			ImageLoader.getInstance().displayImage(userInfo.getAvatar(),
					avatarView, ImageLoaderOptions.circleAvatarImageOption());
			ImageLoader.getInstance().loadImage(userInfo.getThumb(),
					new SimpleImageLoadingListener() {

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							if (!TextUtils.isEmpty(imageUri)) {
								Drawable drawable = new BitmapDrawable(
										loadedImage);
								header.setBackground(drawable);
							}
						}

					});
			// A new count request is sent on each resume while logged in.
			updateOrderCount();
			
			// The dot is shown for a positive count and hidden for a count of 0 or less.
			int sellerOrderMessage = GlobleCache.getInst().getSellerOrder();
			if (sellerOrderMessage > 0) {
				orderMessageDot.setVisibility(View.VISIBLE);
			} else {
				orderMessageDot.setVisibility(View.GONE);
			}

		} else {
			// Like initData, this branch shows "-" in the count labels.
			avatarView.setImageResource(R.drawable.default_user_circle);
			usernameText.setText(R.string.click_login_text);
			header.setBackgroundResource(R.drawable.wodedianpu_backg);
			orderPay.setText("-");
			orderSend.setText("-");
			orderReceive.setText("-");
			orderRefund.setText("-");
			orderMessageDot.setVisibility(View.GONE);
		}
	}

}
