/*
 * Draws a live spectrum view from the shared SoundEngine. It plots FFT band levels between the
 * engine's minIdx and maxIdx, a table of up to ten peak frequencies with their values, detection
 * and status labels, and a horizontal threshold line. Layout geometry is worked out lazily on the
 * first draw that has a non-zero width; onCreate clears the stored width so the next draw redoes
 * it. Touching or dragging moves the threshold line and writes the engine's fDeltaThreshold back
 * through the same drawScaleH factor that placed the line. Nothing is drawn until
 * setDrawable(true) is called and GlobalValues._soundEngine is set.
 */
package com.evvinor.baby.engine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.uc.prjcmn.PRJCONST;
import com.uc.prjcmn.PRJFUNC;
import com.evvinor.baby.GlobalValues;

public class FFTView extends View {
    private Paint paint;
    private Paint paintBg;
    private Paint paintRect;
    private Paint paintText;
    private Rect canvasRect=new Rect();

    /**
     * Pixels per unit of band value. The graph plot, the threshold line placement and the
     * touch-to-threshold conversion all share this factor.
     */
    private float drawScaleH = 10;
    private float drawScaleW = 1;
    /**
     * Horizontal pixels per FFT bin, recomputed from the graph width on the first sized draw.
     */
    private float fDrawStepW = 2;


    private float maxDBToDraw=300;
    private int drawBaseLine=0;
    private int displayWidth=0;
    private int displayHeight=0;

    private Rect graphRect = new Rect();
    private Rect detectRect = new Rect();

    private Paint paintDetected;
    private static final String DETECTED_LABEL = "Detected!";
    public FFTView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public FFTView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FFTView(Context context) {
        super(context);
        init();
    }
    private void init(){
        paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);

        paintBg = new Paint();
        paintBg.setStyle(Paint.Style.FILL_AND_STROKE);
        paintBg.setColor(Color.BLACK);
        paintBg.setStrokeWidth(10);

        paintRect = new Paint();
        paintRect.setStyle(Paint.Style.STROKE);
        paintRect.setColor(Color.YELLOW);
        paintRect.setStrokeWidth(2);
        
        paintText = new Paint();
        paintText.setColor(Color.GREEN);
        paintText.setStrokeWidth(1);
        paintText.setStyle(Paint.Style.FILL);
        // Text size scales with the ratio of device density to design density. At the design
        // density it is 25.
        paintText.setTextSize(PRJFUNC.DPI*25/PRJCONST.SCREEN_DPI);

        paintDetected = new Paint();
        paintDetected.setColor(Color.WHITE);
        paintDetected.setStrokeWidth(1);
        paintDetected.setTextAlign(Paint.Align.CENTER);
        paintDetected.setStyle(Paint.Style.FILL);
        paintDetected.setTextSize(PRJFUNC.DPI*40/PRJCONST.SCREEN_DPI);
    }
    public void onCreate(){
    	displayWidth=0;
    	displayHeight=0;
    }
    boolean bDrawable = false;
    public void setDrawable(boolean p_bDrawable) {
    	this.bDrawable = p_bDrawable;
    }
    
    /**
     * Returns true only when detection is switched on and the engine is not recording, so the two
     * status labels never both apply.
     */
    public boolean isDetecting() {
    	if(GlobalValues._soundEngine.isRecording() || !GlobalValues.m_bDetect) {
    		return false;
    	} else {
    		return true;
    	}
    }
    private int thresholdLineY = 0;
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(GlobalValues._soundEngine == null || !bDrawable) return;
        SoundEngine soundEngine = GlobalValues._soundEngine;
        if(displayWidth==0&&getWidth()>0){
            displayWidth = getWidth();
            displayHeight = getHeight();
            canvasRect.set(0, 0, getWidth(), getHeight());

            drawScaleW*=((float)displayWidth)/(soundEngine.maxIdx-soundEngine.minIdx);
            // Insets the graph 10 px on three sides and 50 px at the bottom, leaving room for the
            // Hz labels drawn 30 px below it.
            graphRect.set(10,10,displayWidth-10, displayHeight-50) ;
            detectRect.set(graphRect.left + 50, graphRect.centerY() -20, graphRect.centerX() -50, graphRect.centerY() +20);

            // Example: a 1020 px wide view gives a 1000 px graph, and with 500 bins each bin takes
            // 2 px.
            fDrawStepW = ((float)graphRect.width())/(float)(soundEngine.maxIdx-soundEngine.minIdx);
            drawBaseLine = graphRect.bottom-10;

            // Draw threshold line
            thresholdLineY = (int) (drawBaseLine - soundEngine.fDeltaThreshold * drawScaleH);
        }
        if (canvasRect != null) {
        	canvas.drawRect(canvasRect, paintBg);
        }

        // lastVal starts at 0, so the first segment rises from the baseline.
        float lastVal=0, cur_val=0, cur_x=0;
        int prev_x = 0;

        // Draw Graph
        // Bins that land in the same pixel column are merged by their maximum. A segment is drawn
        // only when the whole-pixel x moves on, so at 0.5 px per bin each line covers two bins.
        for(int i = soundEngine.minIdx; i < soundEngine.maxIdx; i++) {
            float val = soundEngine.fft.getBand(i);
            if (cur_val < val) cur_val = val;
            cur_x += fDrawStepW;
            if((int)cur_x > prev_x) {
                canvas.drawLine(graphRect.left+prev_x, drawBaseLine - drawScaleH*lastVal, graphRect.left+(int)cur_x, drawBaseLine - drawScaleH*(cur_val), paint);
                lastVal = cur_val; cur_val = 0; prev_x = (int)cur_x;
            }
        }

        int nRealMaxCnt = 10;

        // Draw Maximum Values
        paintText.setColor(Color.rgb(255, 70, 70));
        // The list ends at the first zero frequency. nRealMaxCnt becomes that index, or stays 10
        // if all ten are set.
        for(int i = 0; i < 10; i++) {
            if ( soundEngine.maxFreqs[i] == 0) {
                nRealMaxCnt = i;
                break;
            }
            paintText.setTextAlign(Paint.Align.LEFT);

            String str = String.format("%d : %.2f Hz", i+1, soundEngine.maxFreqs[i]);
            // Rows are 40 design pixels apart, starting at 50 and scaled by density. Row i=2 sits
            // at 130 design pixels.
            canvas.drawText(str, graphRect.right*1/2, (i*40 + 50)* PRJFUNC.DPI/PRJCONST.SCREEN_DPI, paintText);
            paintText.setTextAlign(Paint.Align.RIGHT);

            str = String.format("%.4f", soundEngine.maxVals[i]);
            canvas.drawText(str, graphRect.right-10, (i*40 + 50)* PRJFUNC.DPI/PRJCONST.SCREEN_DPI, paintText);
        	
        }
        if(soundEngine.m_bDetected) {
            // Size and alignment are set again here on every draw, because the status label below
            // changes the same paint to 24 and right alignment.
            paintDetected.setTextSize(40);
            paintDetected.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(DETECTED_LABEL + PRJFUNC.DETECTED_NUMBER + "_" + PRJFUNC.DETECTED_TYPE, detectRect.centerX(), detectRect.centerY(), paintDetected);
        }
        String strStatus = null;
        if( isDetecting() ) {
            strStatus = "Detecting...";
        }
        // Recording is checked after detecting, so its label wins. isDetecting already returns
        // false while recording.
        if( soundEngine.isRecording() )
        	strStatus = "Recording...";
        
        if( strStatus != null ) {
            paintDetected.setTextSize(24);
            paintDetected.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(strStatus, graphRect.right-10, graphRect.bottom-60, paintDetected);
        }

        paintText.setTextAlign(Paint.Align.LEFT);
        String str = String.format("Maximum Cnt : %d", nRealMaxCnt);
        canvas.drawText(str, 30, 50, paintText);

        // The threshold line below is drawn with paintText, so it takes this yellow colour. Green
        // is restored afterwards for the Hz labels.
        paintText.setColor(Color.YELLOW);
        str = String.format("Detected count : %d", SoundEngine.DETECTED_CNT);
        canvas.drawText(str, 30, 100, paintText);

        // Draw rect
        canvas.drawRect(graphRect, paintRect);

        // Threshold
        canvas.drawLine(graphRect.left, thresholdLineY, graphRect.right, thresholdLineY, paintText);

        paintText.setColor(Color.GREEN);
        str = String.format("%d Hz", (int)soundEngine.minFreqToDraw );
        paintText.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(str, graphRect.left, graphRect.bottom+30, paintText);

        str = String.format("%d Hz", (int)soundEngine.maxFreqToDraw );
        paintText.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(str, graphRect.right, graphRect.bottom+30, paintText);
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	if( GlobalValues._soundEngine == null )
    		return false;
        if (event.getAction()==MotionEvent.ACTION_DOWN||event.getAction()==MotionEvent.ACTION_MOVE){
        	thresholdLineY = (int) event.getY();
        	// Clamps the line between the graph top and one pixel above the baseline, so the
        	// threshold stays positive. With drawScaleH 10 it is at least 0.1.
        	if( graphRect != null && thresholdLineY < graphRect.top)
        		thresholdLineY = graphRect.top;
        	else if( thresholdLineY > drawBaseLine)
        		thresholdLineY = drawBaseLine - 1;
        	
        	// For recalculating fDeltaThreshold
        	GlobalValues._soundEngine.fDeltaThreshold = (drawBaseLine - thresholdLineY) / drawScaleH;
        }
        // Returning true claims the touch sequence so the view keeps receiving the move events
        // that drag the line.
        return true;
    }


}
