/*
 * A spinner drawn as a 270-degree red arc that rotates by redrawing itself about every 16 ms while
 * running. start sets the flag and draws, each onDraw advances the angle and schedules the next
 * frame, and stop ends the loop by making onDraw return early.
 */
package lib.material.style;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形转圈的加载进度（start 开始转动，stop 停止）
 */
public class ProgressView extends View {

	private Paint paint;
	/**
	 * The oval is reused on every frame so no allocation happens per draw.
	 */
	private RectF oval = new RectF();
	private boolean running = false;
	private float startAngle = 0;

	public ProgressView(Context context) {
		super(context);
		init(context);
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
		paint.setColor(Color.parseColor("#d8261d"));
	}

	public void start() {
		running = true;
		invalidate();
	}

	public void stop() {
		running = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!running) {
			return;
		}
		// The oval is inset by the stroke width so the stroke is not clipped at the view edges.
		float inset = paint.getStrokeWidth();
		oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawArc(oval, startAngle, 270, false, paint);
		// The angle advances 10 degrees per frame and wraps: 350 becomes 0. That is one turn every
		// 36 frames.
		startAngle = (startAngle + 10) % 360;
		// The next frame is requested only from here, so when running is false the loop stops
		// after the current frame.
		postInvalidateDelayed(16);
	}
}
