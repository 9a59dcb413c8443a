/*
 * Draws a live spectrum of the shared SoundEngine's FFT as 24 bars, mirrored so each band appears
 * once from the left edge and once from the right, meeting toward the middle. All the work happens
 * in onDraw. On the first frame with a real size, or after onCreate resets the sizes, it lays out
 * graphRect and the vertical scale. It builds the band-to-bin table once, then draws a shadow and
 * reflection pass followed by the bars. Bars are drawn only after setDrawable(true), while an
 * engine exists and GlobalValues.m_bDetect is set. Otherwise paintBg is painted once until drawing
 * resumes.
 */
package com.evvinor.equalizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.uc.prjcmn.PRJFUNC;
import com.evvinor.baby.GlobalValues;
import com.evvinor.baby.engine.SoundEngine;

import java.util.ArrayList;

public class EqualizerView extends View {
    private Paint paint;
    private Paint paintBg;
	private Paint paintShadow;
	private Paint paintReflect;
	private Rect canvasRect = new Rect();
	
	private RectF rectF=new RectF();
	/**
	 * Pixels per level unit above or below drawBaseLine; it is set so that a level of maxDBToDraw
	 * spans half of graphRect's height.
	 */
	private float drawScaleH = 10;
	private float drawScaleW = 1;
	private float fDrawStepW = 0;
	private float maxDBToDraw = 80;
	private int drawBaseLine = 0;
	private int displayWidth = 0;
	private int displayHeight = 0;
	private Rect graphRect = new Rect();
	private Rect detectRect=new Rect();

	private boolean bCleared=false;
	
	public static final int BAND_CNT = 24;
	/**
	 * FFT bin index for each of the BAND_CNT bands, built on the first drawn frame and kept for
	 * the life of the view.
	 */
	private ArrayList<Integer> m_lstFreqIndices = null;
	private boolean bDrawable=false;

	private int m_multiDpi;
	public EqualizerView(Context context) {
		super(context);
		init();
	}

	public EqualizerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EqualizerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}


    private void init() {
    	m_multiDpi = PRJFUNC.DPI / 160;
        paint = new Paint();
        paint.setColor(0xff3ecdff);
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);


		paintBg = new Paint();
		paintBg.setStyle(Paint.Style.FILL);
		paintBg.setColor(0x00000000);
		paintBg.setStrokeWidth(10);
		
		paintShadow = new Paint();
        paintShadow.setColor(0xff2e8aac);
        paintShadow.setStrokeWidth(0);
        paintShadow.setStyle(Paint.Style.FILL);
        
        paintReflect = new Paint();
        paintReflect.setColor(0xff268fb4);
        paintReflect.setStrokeWidth(0);
        paintReflect.setStyle(Paint.Style.FILL);
    }

    /**
     * Makes the next onDraw re-read the view size and recompute graphRect, detectRect, drawScaleH,
     * drawBaseLine and the bar step width.
     */
    public void onCreate() {
    	displayWidth = 0;
    	displayHeight = 0;
    	fDrawStepW = 0;
    }

	public void setDrawable(boolean p_bDrawable) {
		bDrawable=p_bDrawable;
	}

	public boolean isDetecting() {
		if( GlobalValues._soundEngine!=null &&
				!GlobalValues._soundEngine.isRecording() && GlobalValues.m_bDetect ){
			return true;
		}
		return false;
	}
	
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
		SoundEngine soundEngine = GlobalValues._soundEngine;

		if( soundEngine!=null && bDrawable && GlobalValues.m_bDetect ) {
	        // Layout runs once per size reset, because displayWidth stays nonzero afterwards; the
	        // getWidth() > 0 test keeps it from running before the view is measured.
	        if (displayWidth == 0 && getWidth() > 0) {
	        	displayWidth = getWidth();
	    		displayHeight = getHeight();
	    		canvasRect.set(0, 0, getWidth(), getHeight());
	        	drawScaleW = drawScaleW * displayWidth / (soundEngine.maxIdx - soundEngine.minIdx);
	        	
				graphRect.set(10, 10, displayWidth - 10, displayHeight - 50);
				detectRect.set(graphRect.left+50,graphRect.centerY()-20,graphRect.centerX()-50, graphRect.centerY()+20);
	        	
	        	// Example: a 1080 x 450 view gives graphRect.height() 390, drawScaleH 390 / 2 / 80
	        	// = 2.4375 and drawBaseLine 400 / 2 = 200, so bars grow up and reflections grow
	        	// down from y 200.
	        	drawScaleH = graphRect.height() / 2.0f / maxDBToDraw;
	    		drawBaseLine = graphRect.bottom/2;
	        }

			if (canvasRect != null) {
				canvas.drawRect(canvasRect, paintBg);
			}

			float cur_x = 0;
			// Log-spaced band frequencies from 20 Hz up to half the sample rate
			if (m_lstFreqIndices == null || m_lstFreqIndices.size() == 0) {
				double freqStart = 20;
				// The ratio between neighbouring bands is chosen so that 23 steps multiply 20 Hz
				// up to half the sample rate; at 44100 Hz the ratio is about 1.356 and the last
				// band lands near 22050 Hz.
				double fFreqStep = Math.pow(soundEngine.RECORDER_SAMPLERATE / 2 / freqStart, 1.0 / (BAND_CNT - 1));
				double freq = freqStart;
				m_lstFreqIndices = new ArrayList<Integer>();
				for (int i = 0; i < BAND_CNT; i++) {
					int idx = soundEngine.fft.freqToIndex((float) freq);
					m_lstFreqIndices.add(idx);
					freq *= fFreqStep;
				}
			}

			if (fDrawStepW == 0 && displayWidth > 0 && m_lstFreqIndices.size() > 0) {
				// Half the graph width, minus 70 density-scaled pixels, is shared among the bands:
				// at width 1080 and DPI 480 (factor 3) this is (530 - 210) / 24 = 13.33.
				fDrawStepW = ((float) (graphRect.width()/2 - 70*m_multiDpi) / m_lstFreqIndices.size());
			}

			if (fDrawStepW <= 0) {
				return;
			}
			
			// Rounds the width to whole pixels, so 13.33 becomes 13; once rounded, the value stays
			// the same on later frames.
			fDrawStepW = (int)(fDrawStepW + 0.5f);
			
			// Shadow and reflection, mirrored from both sides toward the center
			for (int i = 0; i < m_lstFreqIndices.size(); i++)
			{
				// The band magnitude becomes a level of 10 * (2 + log10(band)). A band of 1 gives
				// 20, 100 gives 40 and 1e6 reaches 80, the full half height. A band of 0.01 or
				// less, including log10(0) = -Infinity, is clamped to 0.
				float val = (float)(2 + Math.log10(soundEngine.fft.getBand(m_lstFreqIndices.get(i)))) * 10;
				
				if (val < 0) {
					val = 0;
				}
				// The shadow is 2 density pixels wider on each side and 2 taller than the bar
				// drawn later, so it shows as a rim around that bar.
				rectF.left = graphRect.left + cur_x-2*m_multiDpi;
				rectF.top = drawBaseLine-drawScaleH*val-2*m_multiDpi;
				rectF.right = graphRect.left + cur_x + fDrawStepW+2*m_multiDpi;
				rectF.bottom = drawBaseLine;
				canvas.drawRoundRect(rectF, 3*m_multiDpi, 3*m_multiDpi, paintShadow);

				rectF.left = graphRect.left + cur_x+1*m_multiDpi;
				rectF.bottom = drawBaseLine+drawScaleH*val;
				rectF.right = graphRect.left + cur_x + fDrawStepW - 1 * m_multiDpi;
				rectF.top = drawBaseLine;
				canvas.drawRoundRect(rectF, 2*m_multiDpi, 2*m_multiDpi, paintReflect);

				// The same band is mirrored from graphRect.right, so band 0 sits at both outer
				// edges and higher bands move toward the center.
				rectF.right = graphRect.right - (cur_x-2*m_multiDpi) ;
				rectF.top = drawBaseLine-drawScaleH*val-2*m_multiDpi;
				rectF.left = graphRect.right - (cur_x + fDrawStepW+2*m_multiDpi);
				rectF.bottom = drawBaseLine;
				canvas.drawRoundRect(rectF, 3 * m_multiDpi, 3 * m_multiDpi, paintShadow);

				rectF.right = graphRect.right - (1*m_multiDpi+cur_x);
				rectF.bottom = drawBaseLine+drawScaleH*val;
				rectF.left = graphRect.right - (cur_x + fDrawStepW-1*m_multiDpi);
				rectF.top = drawBaseLine;
				canvas.drawRoundRect(rectF, 2*m_multiDpi, 2*m_multiDpi, paintReflect);

				cur_x += fDrawStepW;
			}

			// Bars drawn on top of the shadows
			cur_x=0;
			// All bars are drawn after all shadows, so no neighbouring shadow, which is wider than
			// its bar, covers a bar.
			for (int i = 0; i < m_lstFreqIndices.size(); i++)
			{
				float val = (float)(2 + Math.log10(soundEngine.fft.getBand(m_lstFreqIndices.get(i)))) * 10;
				if (val < 0) {
					val = 0;
				}
				rectF.left = graphRect.left + cur_x+1*m_multiDpi;
				rectF.top = drawBaseLine-drawScaleH*val;
				rectF.right = graphRect.left + cur_x + fDrawStepW - 1 * m_multiDpi;
				rectF.bottom = drawBaseLine;
				canvas.drawRoundRect(rectF, 2*m_multiDpi, 2*m_multiDpi, paint);

				rectF.right = graphRect.right - (1*m_multiDpi+cur_x);
				rectF.top = drawBaseLine-drawScaleH*val;
				rectF.left = graphRect.right - (cur_x + fDrawStepW-1*m_multiDpi);
				rectF.bottom = drawBaseLine;
				canvas.drawRoundRect(rectF, 2*m_multiDpi, 2*m_multiDpi, paint);

				cur_x += fDrawStepW;
			}

			bCleared=false;
		} else{
			// paintBg is painted only on the first non-drawing frame after bars were shown; later
			// frames draw nothing until bCleared is reset.
			if( canvasRect!=null && !bCleared )	{
				canvas.drawRect(canvasRect, paintBg);
				bCleared=true;
			}
		}
    }
	
}
