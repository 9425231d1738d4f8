/*
 * Builds a full-screen coupon-entry dialog entirely in code and sends the entered code to the
 * coupon server. onCreate configures the window and creates the root FrameLayout, then createView
 * builds a top bar, a rounded form and a customer-service button inside it. Background and icon
 * images are fetched asynchronously and applied on the main thread when they arrive. Confirm
 * checks the code's length, disables itself, sends the request and overlays a spinner. The
 * response callback removes the spinner, reports the parsed result to the listener and an optional
 * toast, then re-enables the button two seconds later.
 */
package com.igaworks.coupon.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.igaworks.core.IgawLogger;
import com.igaworks.core.RequestParameter;
import com.igaworks.coupon.core.SizeSetter;
import com.igaworks.coupon.interfaces.CouponCallbackListener;
import com.igaworks.coupon.model.ValidationResultModel;
import com.igaworks.coupon.net.CouponHTTPManager;
import com.igaworks.coupon.util.CouponLanguage;
import com.igaworks.interfaces.HttpCallbackListener;
import com.igaworks.liveops.utils.LiveOpsUtils;
import com.igaworks.util.image.ImageCacheFactory;
import com.igaworks.util.image.ImageDownloadAsyncCallback;
import com.igaworks.util.image.ImageDownloader;

import java.util.List;

/**
 * Needs an Activity rather than a plain Context, because its main looper, runOnUiThread and the
 * request parameters are all taken from it.
 */
public class CouponDialog_v2 extends Dialog {
	private Activity activity;
	private String appKey;
	private CouponCallbackListener onResultListener;
	
	private boolean
	/* 해당 옵션이 true일 경우 쿠폰 사용 결과 메시지를 toast 메시지로 보여줌 
	 * false 일 경우 해당 값을 보여주지않음 */
	showResultMsgToast;
	private boolean isPortrait; // false : landscape, true : portrait

	private LinearLayout topbarLl;


	private  FrameLayout root;
	/**
	 * With the 30-character LengthFilter on the input field, only codes of 4 to 30 characters can
	 * reach the server.
	 */
	public static final int MINIMUM_INPUT_LENGTH = 4; // 쿠폰 입력 최소글자 수
	private int windowPadding;
	/**
	 * The four image addresses below are each fetched once per createView call, either through the
	 * shared ImageDownloader or through a plain background thread.
	 */
	public static final String TOPBAR_BG = "http://static.coupon-res.example/images/topbar_bg.png";
	public static final String CONTENTS_BG = "http://static.coupon-res.example/images/contents_bg.png";
	public static final String CLOSE_BTN = "http://static.coupon-res.example/images/close_btn.png";
	public static final String COUPON_INPUT_BG = "http://static.coupon-res.example/images/coupon_input.png";
	
	private LinearLayout contentsLL;
	private EditText couponEt;
	
	private CouponLanguage lang;
	
	/**
	 * Static, so one downloader and its "imagecache" cache are shared by every instance of this
	 * dialog.
	 */
	private static ImageDownloader imageDownloader;
	
	/**
	 * Spinner overlay added to root after a coupon request is sent; the response handler removes
	 * it and sets this back to null.
	 */
	private FrameLayout progressCircle;
	
	/**
	 * Only stores the arguments and selects the fullscreen no-action-bar theme; no views exist
	 * until onCreate runs.
	 */
	public CouponDialog_v2(Activity activity, String appKey, CouponCallbackListener onResultListener,
			boolean showResultMsgToast) {
		super(activity, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
		this.activity = activity;
		this.appKey = appKey;
		this.onResultListener = onResultListener;
		this.showResultMsgToast = showResultMsgToast;
	}
	
	/**
	 * Lazily creates the shared downloader on the first call. Later calls return that same
	 * instance and ignore the context they pass.
	 */
	public static ImageDownloader getImageDownloader(Context context){
		if(imageDownloader == null){
			imageDownloader = new ImageDownloader(context, "imagecache");
		}
		return imageDownloader;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		
		// This assignment replaces any flags already in the attributes, leaving only dim-behind;
		// dither and fullscreen are added back afterwards.
		params.flags = params.FLAG_DIM_BEHIND;
		

		params.dimAmount = 0.7f;

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        
		params.gravity = Gravity.CENTER;
		
		getWindow().setAttributes(params);
		
		// Adjust-resize shrinks the layout when the soft keyboard opens, so the input field and
		// buttons are pushed up rather than covered.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		
		
		// A transparent decor background lets the 0.7 dim show around the content wherever no view
		// paints.
		getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setGravity(Gravity.CENTER);
		
		// Any orientation other than landscape, including undefined, counts as portrait.
		if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
    		isPortrait = false;
    	}else{
    		isPortrait = true;
    	}
		
		
    	
    	// Setting lang here means later getLangInstance calls in createView normally return this
    	// cached instance.
    	lang = CouponLanguage.getInstance(activity);
		

		root  = new FrameLayout(getContext());
		ViewGroup.LayoutParams rootLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		// Root is a FrameLayout, so later children such as the progress overlay stack on top of
		// the form rather than below it.
		setContentView(root, rootLp);
		createView();


	}
	
	
	/**
	 * Returns the cached language object, fetching it through CouponLanguage.getInstance only if
	 * it is still null.
	 */
	private CouponLanguage getLangInstance(Context context) {
		if (lang == null) {
			lang = CouponLanguage.getInstance(context);
		}
		
		return lang;
	}
	
	
	/**
	 * Builds the view tree root > ll > [topbarLl, contentsLL > [formLayout, csButton]], where
	 * formLayout holds a head strip and a body with the input and the two buttons. The pixel
	 * values passed to SizeSetter appear to be design units, not final pixels.
	 */
	private void createView(){

		// set size
		int topbarPadding = SizeSetter.convertPixelToDP(getContext(), 12, true);
		int topbarHeight = SizeSetter.convertPixelToDP(getContext(), 150, true);
		int contentsGap = SizeSetter.convertPixelToDP(getContext(), 90, true);
		int topbarIconSize = SizeSetter.convertPixelToDP(getContext(), 80, true);
		int formWidth = SizeSetter.convertPixelToDP(getContext(), 880, true);
		int formMargin = SizeSetter.convertPixelToDP(getContext(), 6, true);
		int formBorderSize = SizeSetter.convertPixelToDP(getContext(), 2, true);
		int formBorderRadius = SizeSetter.convertPixelToDP(getContext(), 10, true);
		int formInnerBorderRadius = SizeSetter.convertPixelToDP(getContext(), 9, true);
		int formTopSpacing = SizeSetter.convertPixelToDP(getContext(), 25, true);
		int formInnerPadding = SizeSetter.convertPixelToDP(getContext(), 6, true);
		int formInnerPadding2 = SizeSetter.convertPixelToDP(getContext(), 24, true);
		int formSeparatorHeight = SizeSetter.convertPixelToDP(getContext(), 4, true);
		int formButtonWidth = SizeSetter.convertPixelToDP(getContext(), 345, true);
		int formButtonHeight = SizeSetter.convertPixelToDP(getContext(), 111, true);
		int formCsButtonWidth = SizeSetter.convertPixelToDP(getContext(), 375, true);
		
		// A vertical container that stacks the top bar above the contents area.
		LinearLayout ll = new LinearLayout(getContext());
		FrameLayout.LayoutParams llLp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
		ll.setLayoutParams(llLp);
		ll.setOrientation(LinearLayout.VERTICAL);
		
		topbarLl = new LinearLayout(getContext());
		
		FrameLayout.LayoutParams topbarLp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, topbarHeight, Gravity.CENTER);
		topbarLl.setLayoutParams(topbarLp);
		topbarLl.setOrientation(LinearLayout.HORIZONTAL);
		topbarLl.setGravity(Gravity.CENTER_VERTICAL);
		// The padding keeps the title and the close icon away from the bar's edges.
		topbarLl.setPadding(topbarPadding, topbarPadding, topbarPadding, topbarPadding);
		
		
		// When this check passes, images go through the shared downloader and its cache; otherwise
		// each image is fetched on a new thread with no caching.
		if(LiveOpsUtils.CheckPermissionForCommonSDK(getContext())){
			getImageDownloader(getContext()).download(TOPBAR_BG, null, null, null,
					new ImageDownloadAsyncCallback(
							TOPBAR_BG, null, ImageCacheFactory.getInstance().get("imagecache"), null) {
						@Override
						public void onResultCustom(Bitmap bitmap) {
							try{
								// Only the height is changed: if topbarHeight were 150 px, a
								// 1080x200 image would become 1080x150, keeping its full width. An
								// exception here leaves the bar without a background.
								Bitmap scaledTopBarLS = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), topbarHeight, true);
								 
								topbarLl.setBackgroundDrawable(new BitmapDrawable(scaledTopBarLS));
								
							}catch(Exception ex){
								ex.printStackTrace();
							}
							
						}
			});
		}else{
			// Network work stays off the main thread. Only a non-null bitmap is posted back, so a
			// failed fetch leaves the bar's background unset.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					final Bitmap bitmap = LiveOpsUtils.getBitmapFromURL(TOPBAR_BG);
					
					if(bitmap!=null)
					{
						// Views may be changed only on the main thread, so the result is posted to
						// the Activity's main looper.
						Handler h = new Handler(activity.getMainLooper());
						h.post(new Runnable() {
							
							@Override
							public void run() {
								try{
								Bitmap scaledTopBarLS = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), topbarHeight, true);
								if(topbarLl != null){
									topbarLl.setBackgroundDrawable(new BitmapDrawable(scaledTopBarLS));
								}
								}catch(Exception ex){
									ex.printStackTrace();
								}
							}
						});

					}
				}
			}).start();
		}
		
		TextView titleTv = new TextView(getContext());
		// Zero width with weight 1 gives the title all the width the close icon leaves, which
		// pushes the icon to the right end of the bar.
		LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
		titleTv.setLayoutParams(titleLp);
		titleTv.setGravity(Gravity.CENTER_VERTICAL);
		titleTv.setTypeface(null, Typeface.BOLD);
		titleTv.setTextColor(Color.rgb(44, 167, 252));
		titleTv.setText(getLangInstance(getContext()).getMessageByLocale("input_coupon_title"));
		SizeSetter.setTextViewSize(getContext(), titleTv, 42);
		
		final ImageView topbarCloseIv = new ImageView(getContext());
		LinearLayout.LayoutParams topbarCloseLp = new LinearLayout.LayoutParams(topbarIconSize, topbarIconSize);
		topbarCloseIv.setLayoutParams(topbarCloseLp);
		topbarCloseIv.setScaleType(ScaleType.FIT_XY);
		// The close icon is clickable straight away, even before its image has been downloaded.
		topbarCloseIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		// Same two-path image load as the top bar, setting the bitmap on the icon unscaled; FIT_XY
		// then stretches it to the icon's square size.
		if(LiveOpsUtils.CheckPermissionForCommonSDK(getContext())){
			getImageDownloader(getContext())
			.download(CLOSE_BTN, null, null, null,
					new ImageDownloadAsyncCallback(CLOSE_BTN, null, ImageCacheFactory.getInstance().get("imagecache"), null) {
						@Override
						public void onResultCustom(Bitmap bitmap) {
							topbarCloseIv.setImageBitmap(bitmap);
						}
			});
		}else{
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					final Bitmap bitmap = LiveOpsUtils.getBitmapFromURL(CLOSE_BTN);
					if(bitmap != null){
						Handler h = new Handler(activity.getMainLooper());
						h.post(new Runnable() {
							
							@Override
							public void run() {
								try{
									topbarCloseIv.setImageBitmap(bitmap);
								}catch(Exception ex){
									ex.printStackTrace();
								}
							}
						});
						
					}
				}
			}).start();
			
		}
		
		topbarLl.addView(titleTv);
		topbarLl.addView(topbarCloseIv);
		
		ll.addView(topbarLl);
		
		
		// Fills the rest of the screen below the top bar and centers the form and the
		// customer-service button horizontally.
		contentsLL = new LinearLayout(getContext());
		LinearLayout.LayoutParams contentsLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentsLL.setLayoutParams(contentsLp);
		contentsLL.setGravity(Gravity.CENTER_HORIZONTAL);
		contentsLL.setOrientation(LinearLayout.VERTICAL);
		contentsLL.setPadding(0, contentsGap, 0, 0);

		if(LiveOpsUtils.CheckPermissionForCommonSDK(getContext())){
			getImageDownloader(getContext())
			.download(CONTENTS_BG, null, null, null,
					new ImageDownloadAsyncCallback(CONTENTS_BG, null, ImageCacheFactory.getInstance().get("imagecache"), null) {
						@Override
						public void onResultCustom(Bitmap bitmap) {
							
							try{
								// All eight radii are zero, so the repeated background has square
								// corners.
								float[] outerRad = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
								RoundRectShape rrs = new RoundRectShape(outerRad, null, null);
								RoundedRepeatShapDrawable casDrawable = new RoundedRepeatShapDrawable(rrs, Color.WHITE, 0, 0, bitmap);
								contentsLL.setBackgroundDrawable(casDrawable);
							}catch(Exception ex){
								ex.printStackTrace();
							}
						}
			});
		}else{
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					final Bitmap bitmap = LiveOpsUtils.getBitmapFromURL(CONTENTS_BG);
					if(bitmap != null){
						Handler h = new Handler(activity.getMainLooper());
						h.post(new Runnable() {
							
							@Override
							public void run() {
								try{
									float[] outerRad = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
									RoundRectShape rrs = new RoundRectShape(outerRad, null, null);
									RoundedRepeatShapDrawable casDrawable = new RoundedRepeatShapDrawable(rrs, Color.WHITE, 0, 0, bitmap);
									contentsLL.setBackgroundDrawable(casDrawable);
								}catch(Exception ex){
									ex.printStackTrace();
								}
							}
						});
					}
				}
			}).start();
		}
		

		
		LinearLayout formLayout = new LinearLayout(getContext());
		// The form has a fixed width, and its height follows the head and body it contains.
		formLayout.setLayoutParams(new LinearLayout.LayoutParams(formWidth, LayoutParams.WRAP_CONTENT));
		formLayout.setOrientation(LinearLayout.VERTICAL);
		
		
		// 쿠폰 입력부 다이얼로그 head, body
			// 외곽선 모양 몸체
		
		float[] headRadii = new float[]{formBorderRadius, formBorderRadius, formBorderRadius, formBorderRadius, 0, 0, 0, 0};
		// RoundRectShape takes radii as four x/y pairs, clockwise from top-left, so only the
		// head's top corners are rounded. With the body's bottom-only radii, the head and body
		// join into one rounded card.
		ShapeDrawable headShape = new ShapeDrawable(new RoundRectShape(headRadii, null, null));
		headShape.getPaint().setColor(Color.parseColor("#232323"));
		headShape.getPaint().setStyle(Style.FILL);
		
		float[] headBorderRadii = new float[]{formBorderRadius, formBorderRadius, formBorderRadius, formBorderRadius, 0, 0, 0, 0};
		ShapeDrawable headBorder = new ShapeDrawable(new RoundRectShape(headBorderRadii, null, null));
		headBorder.getPaint().setColor(Color.WHITE);
		headBorder.getPaint().setStyle(Style.FILL);
			
			// 외곽선
		Drawable[] layersOuter = new Drawable[] { headBorder, headShape };
		LayerDrawable layerDrawableOuter = new LayerDrawable(layersOuter);
		// The white border layer fills the whole bounds, and the dark fill is inset on the left,
		// top and right, so a white frame shows on those three sides and stays open at the bottom
		// where the body continues.
		layerDrawableOuter.setLayerInset(1, formInnerPadding, formInnerPadding, formInnerPadding, 0);
		
		// 다이얼로그 헤드
		LinearLayout headLayout = new LinearLayout(getContext());
		headLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		headLayout.setOrientation(LinearLayout.VERTICAL);
		headLayout.setBackgroundDrawable(layerDrawableOuter);
		// Padding equal to the inset keeps the title inside the white frame.
		headLayout.setPadding(formInnerPadding, formInnerPadding, formInnerPadding, 0);
		
		TextView requestHeadTitle = new TextView(getContext());
		requestHeadTitle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		requestHeadTitle.setText(getLangInstance(getContext()).getMessageByLocale("input_coupon"));
		requestHeadTitle.setTypeface(null, Typeface.BOLD);
		requestHeadTitle.setTextColor(Color.WHITE);
		requestHeadTitle.setPadding(formInnerPadding2, formInnerPadding2, formInnerPadding2, formInnerPadding2);
		headLayout.addView(requestHeadTitle);
		SizeSetter.setTextViewSize(getContext(), requestHeadTitle, 48);
		
		// 다이얼로그 몸체
		float[] bodyRadii = new float[]{0, 0, 0, 0, formBorderRadius, formBorderRadius, formBorderRadius, formBorderRadius};
		
		// The mirror of the head: only the bottom corners are rounded, and the same
		// white-under-dark layering follows.
		ShapeDrawable bodyShape = new ShapeDrawable(new RoundRectShape(bodyRadii, null, null));
		bodyShape.getPaint().setColor(Color.parseColor("#38393B"));
		bodyShape.getPaint().setStyle(Style.FILL);
		
			//외곽선
		ShapeDrawable bodyBorder = new ShapeDrawable(new RoundRectShape(bodyRadii, null, null));
		bodyBorder.getPaint().setColor(Color.WHITE);
		bodyBorder.getPaint().setStyle(Style.FILL);
			
		Drawable[] layers = new Drawable[] { bodyBorder, bodyShape };
		LayerDrawable layerDrawable = new LayerDrawable(layers);
		// Inset on the left, right and bottom only, so the body's frame continues the head's frame
		// without a line between them.
		layerDrawable.setLayerInset(1, formInnerPadding, 0, formInnerPadding, formInnerPadding);
		
		LinearLayout requestLayout = new LinearLayout(getContext());
		requestLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		requestLayout.setOrientation(LinearLayout.VERTICAL);
		requestLayout.setBackgroundDrawable(layerDrawable);
		// The same padding keeps the body's content inside its white frame.
		requestLayout.setPadding(formInnerPadding, formInnerPadding, formInnerPadding, formInnerPadding);

		LinearLayout centerLayout = new LinearLayout(getContext());
		centerLayout.setLayoutParams(new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT ));
		centerLayout.setOrientation(LinearLayout.VERTICAL );
		centerLayout.setPadding(formInnerPadding2, formInnerPadding2, formInnerPadding2, formInnerPadding2);
		
		TextView descTv = new TextView(getContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Leaves a gap between the description and the input field.
		lp.setMargins(0, 0, 0, SizeSetter.calNormPixel(getContext(), 38, false));
		descTv.setLayoutParams(lp);
		descTv.setText(getLangInstance(getContext()).getMessageByLocale("input_coupon_detail"));
		descTv.setTextColor(Color.WHITE);
		descTv.setGravity(Gravity.CENTER);
		SizeSetter.setTextViewSize(getContext(), descTv, 36);
		
		couponEt = new EditText(getContext());
		LinearLayout.LayoutParams couponEtLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		couponEtLP.setMargins(0, 0, 0, SizeSetter.convertPixelToDP(getContext(), 22, false));
		// A single line means the input never wraps, and the 30-character filter below caps what
		// can be typed or pasted.
		couponEt.setSingleLine(true);
		couponEt.setTextColor(Color.BLACK);
		couponEt.setLayoutParams(couponEtLP);
		couponEt.setBackgroundColor(Color.WHITE);
		
		ShapeDrawable inputShape = new ShapeDrawable(
				new RoundRectShape(
						new float[] {formInnerBorderRadius, formInnerBorderRadius, formInnerBorderRadius, formInnerBorderRadius,
								formInnerBorderRadius, formInnerBorderRadius, formInnerBorderRadius, formInnerBorderRadius}, null, null));
		inputShape.getPaint().setColor(android.graphics.Color.WHITE);
		inputShape.getPaint().setStyle(Style.FILL);
		couponEt.setBackgroundDrawable(inputShape);
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(30);
		couponEt.setFilters(FilterArray);
		couponEt.setGravity(Gravity.CENTER);
		couponEt.setPadding(formInnerPadding2, formInnerPadding2, formInnerPadding2, formInnerPadding2);
		SizeSetter.setTextViewSize(getContext(), couponEt, 54);
		
		
		// Two thin lines in different grey shades, stacked between the input area and the buttons,
		// form one divider.
		ImageView topSeparatorView = new ImageView(getContext());
		topSeparatorView.setLayoutParams(new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, formSeparatorHeight ));
		topSeparatorView.setScaleType(ScaleType.FIT_XY);
		topSeparatorView.setImageDrawable( new ColorDrawable(Color.parseColor("#252627")) );
		
		ImageView botSeparatorView = new ImageView(getContext());
		lp = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, formSeparatorHeight);
		lp.setMargins(0, 0, 0, SizeSetter.convertPixelToDP(getContext(), 22, false));
		botSeparatorView.setLayoutParams(lp);
		botSeparatorView.setScaleType(ScaleType.FIT_XY);
		botSeparatorView.setImageDrawable( new ColorDrawable(Color.parseColor("#48494a")) );
		
		LinearLayout submitLayout = new LinearLayout(getContext());
		submitLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		submitLayout.setOrientation(LinearLayout.HORIZONTAL);
		submitLayout.setGravity(Gravity.CENTER);
		// No top padding, because the lower separator already adds a bottom margin above the
		// buttons.
		submitLayout.setPadding(formInnerPadding2, 0, formInnerPadding2, formInnerPadding2);
		
		
		
		// 버튼 배경: 반투명 흰색 테두리 위에 버튼 색상을 겹침
		ShapeDrawable confirmShape = new ShapeDrawable(new RoundRectShape(
				new float[] {formInnerBorderRadius, formInnerBorderRadius, formInnerBorderRadius, formInnerBorderRadius,
						formInnerBorderRadius, formInnerBorderRadius, formInnerBorderRadius, formInnerBorderRadius}, null, null));
		confirmShape.getPaint().setColor(Color.parseColor("#3A8BCD"));
		confirmShape.getPaint().setStyle(Style.FILL);
		ShapeDrawable confirmBorder = new ShapeDrawable(new RoundRectShape(
				new float[] {formInnerBorderRadius, formInnerBorderRadius, formInnerBorderRadius, formInnerBorderRadius,
						formInnerBorderRadius, formInnerBorderRadius, formInnerBorderRadius, formInnerBorderRadius}, null, null));
		// An alpha of 33 out of 255 makes a faint white edge under the button's main color.
		confirmBorder.getPaint().setColor(Color.argb(33, 255, 255, 255));
		confirmBorder.getPaint().setStyle(Style.FILL);
		Drawable[] layer = new Drawable[] { confirmBorder, confirmShape };
		
		LayerDrawable confirmDrawable = new LayerDrawable(layer);

		// The fill is inset only on the left and top by formBorderSize, so the faint edge shows
		// along those two sides and the fill reaches the right and bottom edges.
		confirmDrawable.setLayerInset(1, formBorderSize, formBorderSize, 0, 0);
		Button confirmButton = new Button(getContext());
		confirmButton.setLayoutParams(new LinearLayout.LayoutParams(formButtonWidth, formButtonHeight));
		confirmButton.setText(getLangInstance(getContext()).getMessageByLocale("confirm"));
		confirmButton.setTypeface(null, Typeface.BOLD);
		confirmButton.setTextColor(Color.WHITE);
		confirmButton.setBackgroundDrawable(confirmDrawable);

		SizeSetter.setTextViewSize(getContext(), confirmButton, 40);
		// Either the length check fails and a toast is shown, or the button is disabled and the
		// request is sent. Every path that stops before a request is sent re-enables the button in
		// a catch block. After a response, it is re-enabled two seconds later.
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// getText().toString() returns the field's current text and never null in
					// practice, so the null test below is only defensive.
					String couponEtVal = couponEt.getText().toString();
					
					// The text is not trimmed, so spaces count. With MINIMUM_INPUT_LENGTH 4,
					// "AB12" is sent and "AB1" only shows a toast.
					if (couponEtVal == null
							|| couponEtVal.length() < MINIMUM_INPUT_LENGTH) {
						Toast.makeText(
								getContext(),
								String.format(getLangInstance( getContext()).getMessageByLocale("minimum_input_length"), MINIMUM_INPUT_LENGTH), Toast.LENGTH_SHORT).show();
					} else {
						// Disabling the button stops a second tap from sending the same code again
						// while the request is pending.
						v.setEnabled(false);
						
						try {
							CouponHTTPManager cHTTPmanager = new CouponHTTPManager();
							RequestParameter rp = RequestParameter.getATRequestParameter(activity);
							String userId = null;
							
							// The user id is the second value of the first pair whose key is
							// "userId". If the list is null or has no such key, null is sent.
							List<Pair<String,String>> demoInfos = rp.getPersistantDemoInfo_v2();
							
							if(demoInfos != null){
								
								for(Pair<String,String> demoInfo : demoInfos){
									if(demoInfo.first.equals("userId")){
										userId = demoInfo.second;
										break;
									}
								}
								
							}
							
							// The spinner is added only after useCoupon returns, and it is removed
							// again inside the response handler on the UI thread.
							cHTTPmanager.useCoupon(
									rp,
									activity, 
									couponEtVal, 
									userId, 
									getLangInstance(activity).getLangStr(), 
									new HttpCallbackListener() {
										
										@Override
										public void callback(final String result) {
											// Logs the raw response before any parsing, so
											// unparseable responses still show up in the log.
											IgawLogger.Logging(activity, "IGAW_QA", result, Log.DEBUG, true);
											activity.runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													
													try {
														try {
															
															// Both checks are needed: the spinner may never have
															// been added, or it may already have been removed.
															// Clearing the field stops a later addProgressCircle
															// from trying to remove it again.
															if(progressCircle != null && progressCircle.getParent() != null){
																ViewParent parent = progressCircle.getParent();
																((ViewGroup)parent).removeViewInLayout(progressCircle);
																progressCircle = null;
																((View)parent).invalidate();
																
															}
														} catch (Exception ex) {
															ex.printStackTrace();
														}
														try {
															// A parse failure is caught below, so the listener
															// and the toast are skipped, but the finally block
															// still re-enables the button.
															ValidationResultModel resultModel = ValidationResultModel.parse(result);
															if(resultModel.getResult()){
																// 성공한 경우에만 입력값을 지움. 실패한 경우 edittext의 text를 지우지 않음
																couponEt.setText("");
															}
															
															// The listener receives this dialog, so it can
															// dismiss the dialog or keep it open based on the
															// result.
															if(onResultListener != null){
																onResultListener.run(CouponDialog_v2.this, resultModel);
															}
															
															if(showResultMsgToast){
																Toast.makeText(getContext(), resultModel.getMessage(), Toast.LENGTH_SHORT).show();
															}
															
														} catch (Exception ex) {
															ex.printStackTrace();
														}
													} finally{
														// 2초 후 버튼을 다시 활성화
														new Thread(new Runnable() {
															
															@Override
															public void run() {
																try{
																	// Sleeps on a separate thread so the UI thread is
																	// not blocked, then re-enables the button through
																	// runOnUiThread. The finally block ensures this
																	// happens even if the sleep is interrupted.
																	Thread.sleep(2000L);
																}catch(Exception ex){
																	
																}finally{
																	activity.runOnUiThread(new Runnable() {
																		
																		@Override
																		public void run() {
																			v.setEnabled(true);
																		}
																	});
																}
																
																
															}
														}).start();
													}
												}
											});
										}
							});
							
							// progress circle 
							addProgressCircle(getContext(), root);
							
						} catch (Exception ex2) {
							// Reached if building or sending the request throws, for example from
							// RequestParameter or CouponHTTPManager. No response will then arrive,
							// so the button is re-enabled at once.
							ex2.printStackTrace();
							v.setEnabled(true);
						}						
					}
					
				} catch (Exception ex) {
					// Catches failures that happen before the request block, such as in the toast
					// formatting, and re-enables the button in case it had been disabled.
					ex.printStackTrace();
					v.setEnabled(true);
				}
			}
		});
		
		LinearLayout.LayoutParams cancelBtnLP = new LinearLayout.LayoutParams(formButtonWidth, formButtonHeight);
		// Cancel is added before confirm, so this right margin is the gap between the two buttons.
		cancelBtnLP.rightMargin = formInnerPadding2;
		ShapeDrawable cancelShape = new ShapeDrawable(new RoundRectShape(
				new float[] {formInnerBorderRadius, formInnerBorderRadius, formInnerBorderRadius, formInnerBorderRadius,
						formInnerBorderRadius, formInnerBorderRadius, formInnerBorderRadius, formInnerBorderRadius}, null, null));
		cancelShape.getPaint().setColor(Color.parseColor("#1C1C1C"));
		cancelShape.getPaint().setStyle(Style.FILL);
		ShapeDrawable cancelBorder = new ShapeDrawable(new RoundRectShape(
				new float[] {formInnerBorderRadius, formInnerBorderRadius, formInnerBorderRadius, formInnerBorderRadius,
						formInnerBorderRadius, formInnerBorderRadius, formInnerBorderRadius, formInnerBorderRadius}, null, null));
		cancelBorder.getPaint().setColor(Color.argb(33, 255, 255, 255));
		cancelBorder.getPaint().setStyle(Style.FILL);
		layer = new Drawable[] { cancelBorder, cancelShape };
		LayerDrawable cancelDrawable = new LayerDrawable(layer);
		// Same faint-edge layering as confirm, with a darker fill.
		cancelDrawable.setLayerInset(1, formBorderSize, formBorderSize, 0, 0);
		Button cancelButton = new Button(getContext());
		cancelButton.setLayoutParams(cancelBtnLP);
		cancelButton.setText(getLangInstance(getContext()).getMessageByLocale("cancel"));
		cancelButton.setTextColor(Color.WHITE);
		cancelButton.setTypeface(null, Typeface.BOLD);
		cancelButton.setBackgroundDrawable(cancelDrawable);
		SizeSetter.setTextViewSize(getContext(), cancelButton, 40);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		
		// In this horizontal, centered row, cancel sits on the left and confirm on the right.
		submitLayout.addView(cancelButton);
		submitLayout.addView(confirmButton);
		
		
		centerLayout.addView(descTv);
		centerLayout.addView(couponEt);
		
		
		// Order from top to bottom: description and input, the two separator lines, then the
		// button row.
		requestLayout.addView(centerLayout);
		requestLayout.addView(topSeparatorView);
		requestLayout.addView(botSeparatorView);
		requestLayout.addView(submitLayout);
		
		
		formLayout.addView(headLayout);
		formLayout.addView(requestLayout);
		
		// 고객센터 버튼
		LinearLayout.LayoutParams csLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, formButtonHeight);
		// The top margin separates this button from the form above it.
		csLp.rightMargin = formInnerPadding2;
		csLp.topMargin = SizeSetter.calNormPixel(getContext(), 38, false);
		
		
		ShapeDrawable csShape = new ShapeDrawable(new RoundRectShape(
				new float[] {formInnerBorderRadius, formInnerBorderRadius, formInnerBorderRadius, formInnerBorderRadius,
						formInnerBorderRadius, formInnerBorderRadius, formInnerBorderRadius, formInnerBorderRadius}, null, null));
		csShape.getPaint().setColor(Color.parseColor("#84AD00"));
		csShape.getPaint().setStyle(Style.FILL);
		ShapeDrawable csBorder = new ShapeDrawable(new RoundRectShape(
				new float[] {formInnerBorderRadius, formInnerBorderRadius, formInnerBorderRadius, formInnerBorderRadius,
						formInnerBorderRadius, formInnerBorderRadius, formInnerBorderRadius, formInnerBorderRadius}, null, null));
		csBorder.getPaint().setColor(Color.argb(33, 255, 255, 255));
		csBorder.getPaint().setStyle(Style.FILL);
		layer = new Drawable[] { csBorder, csShape };
		LayerDrawable csDrawable = new LayerDrawable(layer);
		csDrawable.setLayerInset(1, formBorderSize, formBorderSize, 0, 0);
		Button csButton = new Button(getContext());
		csButton.setLayoutParams(csLp);
		csButton.setText(getLangInstance(getContext()).getMessageByLocale("customer_service"));
		csButton.setTextColor(Color.WHITE);
		csButton.setTypeface(null, Typeface.BOLD);
		csButton.setBackgroundDrawable(csDrawable);
		SizeSetter.setTextViewSize(getContext(), csButton, 40);
		// Hands the current input text, which may be empty, to a CSDialog, shows it, then
		// dismisses this dialog.
		csButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String couponCode = couponEt.getText().toString();
				CSDialog csDialog = new CSDialog(activity, couponCode);
				csDialog.show();
				dismiss();
			}
		});
		// The customer-service button sits below the form, outside its rounded frame.
		contentsLL.addView(formLayout);
		contentsLL.addView(csButton);
		
		ll.addView(contentsLL);
		// Attached last, so the whole tree is built before it joins the content view.
		root.addView(ll);
		
	}
	
	// 서버 응답을 기다리는 동안 progress circle 표시
	private void addProgressCircle(Context context, ViewGroup group){
		// Any exception is swallowed, so a failure here leaves no spinner, but the request that
		// was already sent continues. Calling this again first removes the previous spinner, so at
		// most one is added at a time.
		try {
			
			
			if(progressCircle != null && root != null){
				((ViewGroup)progressCircle.getParent()).removeViewInLayout(progressCircle);
				progressCircle = null;
			}
			
			// Because the group is the root FrameLayout, this match-parent overlay covers the
			// whole dialog, with the ProgressBar centered on top of the form.
			progressCircle = new FrameLayout(context);
			
			ProgressBar progressCircleBar = new ProgressBar(context);
			
			LinearLayout.LayoutParams LLlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			FrameLayout.LayoutParams FLlp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			FLlp.gravity = Gravity.CENTER;
			LLlp.gravity = Gravity.CENTER;
			progressCircleBar.setLayoutParams(FLlp);
			progressCircle.setLayoutParams(LLlp);
			progressCircle.addView(progressCircleBar);
			
			// Added as the group's last child, so it is drawn above the existing layout.
			group.addView(progressCircle);
		} catch (Exception ex) {
		}
	}
	
}
