/*
 * Shows a recording indicator: a speaker icon, or a cancel icon, next to one of seven amplitude
 * bitmaps. On attach it loads the bitmaps and starts a Timer that posts to voiceHandler every 100
 * ms, which calls refreshVoice. refreshVoice turns the recorder's volume into a step from 1 to 7
 * and redraws. changeNoticeMsg switches between recording and cancel mode, and the amplitude
 * bitmap is drawn only in recording mode. Detaching cancels the timer and stops the recorder
 * passed in through addRecoder.
 */
package com.ez08.module.chat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.czt.mp3recorder.MP3Recorder;

import ez08.com.R;

import java.util.Timer;
import java.util.TimerTask;

public class MySpeakView extends View {

	/**
	 * Amplitude step drawn by onDraw; 2 to 7 pick the matching bitmap and any other value draws
	 * the first.
	 */
	int vom;
	private Paint mBitmapPaint;
	private Bitmap mBitmap_speaker, mBitmap_1, mBitmap_2, mBitmap_3,
			mBitmap_4, mBitmap_5, mBitmap_6, mBitmap_7;
	private MP3Recorder mRecorder;
	private Timer timer;

	final float minAngle = 1.1423974f;
	float angle;
	int viewW, viewH, vom_bm_w, vom_bm_h, voice_bm_w, voice_bm_h;
	Context context;

	public MySpeakView(Context context) {
		super(context);
		this.context = context;

	}

	public MySpeakView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onAttachedToWindow() {
		// Bitmaps load and the timer starts on every attach, in touch mode or not.
		super.onAttachedToWindow();
		init();

	}

	@SuppressWarnings("deprecation")
	private void init() {
		mBitmapPaint = new Paint(4);
		mBitmapPaint = new Paint();// 创建画笔
		mBitmapPaint.setAntiAlias(true);
		mBitmapPaint.setDither(true);// 获取跟清晰的图像采样
		mBitmapPaint.setColor(0xFFFF0000);// 设置画笔颜色
		mBitmapPaint.setStyle(Paint.Style.FILL);// 设置填充样式
		mBitmapPaint.setStrokeJoin(Paint.Join.ROUND);
		mBitmapPaint.setStrokeCap(Paint.Cap.ROUND);
		mBitmapPaint.setStrokeWidth(6);// 设置画笔宽度

		mBitmap_1 = BitmapFactory.decodeResource(getResources(),
				R.mipmap.im_amp1);
		mBitmap_2 = BitmapFactory.decodeResource(getResources(),
				R.mipmap.im_amp2);
		mBitmap_3 = BitmapFactory.decodeResource(getResources(),
				R.mipmap.im_amp3);
		mBitmap_4 = BitmapFactory.decodeResource(getResources(),
				R.mipmap.im_amp4);
		mBitmap_5 = BitmapFactory.decodeResource(getResources(),
				R.mipmap.im_amp5);
		mBitmap_6 = BitmapFactory.decodeResource(getResources(),
				R.mipmap.im_amp6);
		mBitmap_7 = BitmapFactory.decodeResource(getResources(),
				R.mipmap.im_amp7);

		// Height and width come from the loudest bitmap.
		vom_bm_h = mBitmap_7.getHeight();
		vom_bm_w = mBitmap_7.getWidth();

		mBitmap_speaker = BitmapFactory.decodeResource(getResources(),
				R.mipmap.im_voice_rcd_hint);

		if (mBitmap_speaker != null) {
			voice_bm_h = mBitmap_speaker.getHeight();
			voice_bm_w = mBitmap_speaker.getWidth() + 20;
		} else {
			voice_bm_h = 200;
			voice_bm_w = 200;
		}

		timer = new Timer();
		VoiceTimer voiceTimer = new VoiceTimer();
		timer.schedule(voiceTimer, 0, 100);

	}

	class VoiceTimer extends TimerTask {

		@Override
		public void run() {
			// The Timer task runs on the Timer's own thread, so it hands the work to a Handler
			// instead of drawing directly; the message code is not read.
			voiceHandler.sendEmptyMessage(1);
		}

	}

	private Handler voiceHandler = new Handler() {
		public void handleMessage(Message msg) {
			refreshVoice();
		}

		;
	};

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cancelling stops further Handler messages; the recorder is stopped and dropped, so this
		// view ends the recording it was given.
		if (timer != null) {
			timer.cancel();
		}
		if (mRecorder != null) {
			mRecorder.stop();
			mRecorder = null;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int width = 0;
		int height = 0;

		// Only EXACTLY specs are taken; wrap_content usually gives AT_MOST, which leaves that side
		// at 0 and draws nothing.
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		}
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		}
		setMeasuredDimension(width, height);
	}

	public void setVolumNum(int num) {
		vom = num;
		// postInvalidate allows this to be called from any thread.
		postInvalidate();
	}

	public void addRecoder(MP3Recorder recorder) {
		mRecorder = recorder;
	}

	public void refreshVoice() {
		// Does nothing until addRecoder supplies a recorder.
		if (mRecorder != null) {

			// 32768 is the full scale of 16-bit samples. A volume of 16384 gives 57.1, which is
			// step 6. Steps above 7 are held at 7, the loudest bitmap.
			angle = 114.23974f * mRecorder.getRealVolume() / 32768f;

			if (angle > 100)
				angle = 100;
			// A volume of 8192 gives an angle of 28.56, so (int)(2.856) + 1 = 3; silence gives
			// step 1.
			setVolumNum(Math.min((int) (angle / 10) + 1, 7));

		}

	}

	/**
	 * True in recording mode, false in cancel mode; it chooses both the icon position and whether
	 * the amplitude bitmap is drawn.
	 */
	private boolean flag = true;

	public void changeNoticeMsg(boolean flag) {

		if (flag) {
			// 将该信息更换为语音条
			mBitmap_speaker = BitmapFactory.decodeResource(getResources(),
					R.mipmap.im_voice_rcd_hint);
		} else {
			// 将该信息更换为取消发送
			mBitmap_speaker = BitmapFactory.decodeResource(getResources(),
					R.mipmap.im_rcd_cancel_icon);
		}
		this.flag = flag;
		postInvalidate();
	}

	@SuppressWarnings({ "deprecation", "unchecked" })
	@Override
	protected void onDraw(Canvas canvas) {
		viewW = getMeasuredWidth();
		viewH = getMeasuredHeight();

		int recordIconleft = 0, volumeIconLeft = 0, top = 0;

		// Reloads the icon for the current mode if it is null.
		if (mBitmap_speaker == null) {
			if (flag) {
				mBitmap_speaker = BitmapFactory.decodeResource(getResources(),
						R.mipmap.im_voice_rcd_hint);
				// In recording mode the icon's right edge sits at the centre, leaving the right
				// half for the amplitude bitmap.
				recordIconleft = viewW / 2 - mBitmap_speaker.getWidth();
			} else {
				mBitmap_speaker = BitmapFactory.decodeResource(getResources(),
						R.mipmap.im_rcd_cancel_icon);
				// In cancel mode the icon is centred: with a 400 px view and an 80 px icon, left
				// is 160 rather than 120.
				recordIconleft = (viewW - mBitmap_speaker.getWidth()) / 2;
			}
		} else {
			if (flag) {
				recordIconleft = viewW / 2 - mBitmap_speaker.getWidth();
			} else {
				recordIconleft = (viewW - mBitmap_speaker.getWidth()) / 2;
			}
		}

		volumeIconLeft = viewW / 2 + 5;
		// Centres the icon vertically; the amplitude bitmap uses the same top, 5 px right of
		// centre.
		top = (viewH - mBitmap_speaker.getHeight()) / 2;

		canvas.drawBitmap(mBitmap_speaker, recordIconleft, top, mBitmapPaint);
		if (flag) {

			switch (vom) {
			case 2:
				canvas.drawBitmap(mBitmap_2, volumeIconLeft, top, mBitmapPaint);
				break;
			case 3:

				canvas.drawBitmap(mBitmap_3, volumeIconLeft, top, mBitmapPaint);
				break;
			case 4:
				canvas.drawBitmap(mBitmap_4, volumeIconLeft, top, mBitmapPaint);
				break;
			case 5:
				canvas.drawBitmap(mBitmap_5, volumeIconLeft, top, mBitmapPaint);
				break;
			case 6:
				canvas.drawBitmap(mBitmap_6, volumeIconLeft, top, mBitmapPaint);
				break;
			case 7:
				canvas.drawBitmap(mBitmap_7, volumeIconLeft, top, mBitmapPaint);
				break;

			default:
				canvas.drawBitmap(mBitmap_1, volumeIconLeft, top, mBitmapPaint);
				break;
			}
		}

	}

}
