// Stand-in for the com.way.locus gesture-lock view, which no registry here serves: a 3x3 grid of
// points (0 1 2 / 3 4 5 / 6 7 8) on which a pattern is drawn by touch. When the finger lifts, the
// listener gets the pattern as the points' indices in order, e.g. "0124". verifyPassword
// checks a pattern against the stored one: the String "password" in the SharedPreferences file
// "locusPassWord" of the view's context, written by the screen that sets the gesture.
package com.way.locus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class LocusPassWordView extends View {

	public interface OnCompleteListener {
		void onComplete(String password);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float[] x = new float[9];
	private final float[] y = new float[9];
	private float radius;
	private final ArrayList<Integer> pattern = new ArrayList<Integer>();
	private float fingerX, fingerY;
	private boolean drawing;
	private OnCompleteListener listener;

	public LocusPassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		this.listener = listener;
	}

	public boolean verifyPassword(String password) {
		String stored = getContext().getSharedPreferences("locusPassWord", Context.MODE_PRIVATE)
				.getString("password", null);
		return stored != null && stored.equals(password);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		float cell = Math.min(w, h) / 3f;
		for (int i = 0; i < 9; i++) {
			x[i] = (w - 3 * cell) / 2 + cell * (i % 3 + 0.5f);
			y[i] = (h - 3 * cell) / 2 + cell * (i / 3 + 0.5f);
		}
		radius = cell / 6;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(Color.rgb(0x3f, 0xa9, 0xf5));
		paint.setStrokeWidth(radius / 3);
		for (int i = 1; i < pattern.size(); i++) {
			canvas.drawLine(x[pattern.get(i - 1)], y[pattern.get(i - 1)], x[pattern.get(i)], y[pattern.get(i)], paint);
		}
		if (drawing && !pattern.isEmpty()) {
			int last = pattern.get(pattern.size() - 1);
			canvas.drawLine(x[last], y[last], fingerX, fingerY, paint);
		}
		for (int i = 0; i < 9; i++) {
			boolean on = pattern.contains(i);
			paint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
			paint.setColor(on ? Color.rgb(0x3f, 0xa9, 0xf5) : Color.GRAY);
			canvas.drawCircle(x[i], y[i], radius, paint);
		}
		paint.setStyle(Paint.Style.STROKE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		fingerX = event.getX();
		fingerY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pattern.clear();
			drawing = true;
			select();
			break;
		case MotionEvent.ACTION_MOVE:
			if (drawing) {
				select();
			}
			break;
		case MotionEvent.ACTION_UP:
			drawing = false;
			if (!pattern.isEmpty() && listener != null) {
				StringBuilder password = new StringBuilder();
				for (int i : pattern) {
					password.append(i);
				}
				listener.onComplete(password.toString());
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			drawing = false;
			pattern.clear();
			break;
		}
		invalidate();
		return true;
	}

	// Adds the point under the finger; a point passed over on the way to it (the middle of a
	// straight line between two points) comes first.
	private void select() {
		for (int i = 0; i < 9; i++) {
			float dx = fingerX - x[i], dy = fingerY - y[i];
			if (pattern.contains(i) || dx * dx + dy * dy > 4 * radius * radius) {
				continue;
			}
			if (!pattern.isEmpty()) {
				int last = pattern.get(pattern.size() - 1);
				int row = last / 3 + i / 3, col = last % 3 + i % 3;
				if (row % 2 == 0 && col % 2 == 0 && !pattern.contains(row / 2 * 3 + col / 2)) {
					pattern.add(row / 2 * 3 + col / 2);
				}
			}
			pattern.add(i);
		}
	}
}
