/*
 * Text field that shows a clear icon at its right edge and empties itself when a touch is lifted
 * over that icon. The icon is toggled from two places: the focus listener hides it on focus loss
 * or empty text, and onTextChanged shows it whenever text is non-empty. A listener set through
 * setClearEditFocusListener is told of every focus change.
 */
package cn.com.n2013.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cn.com.caltalia.R;

public class ClearEditText extends EditText implements TextWatcher
{
	private Drawable drawable ;
	private ClearEditOnfocusListenner clearEditOnfocusListenner;

	public ClearEditText(Context context, AttributeSet attrs )
	{
		super(context, attrs);
		initDrawble();
		 setCompoundDrawables(null, null, null, null);
		addTextChangedListener(this);
		setOnFocusChangeListener(new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// Called without a null check, so setClearEditFocusListener must be called before
				// the field can gain focus.
				clearEditOnfocusListenner.onFocus(hasFocus);
				if (hasFocus)
				{
					if ("".equals((ClearEditText.this.getText().toString())))
					{
						setClearIconVisible(false);
						
					}else {
						setClearIconVisible(true);
						
					}
				}else {
					setClearIconVisible(false);
				}
				
			}
		} );
	}
	public void setClearEditFocusListener(ClearEditOnfocusListenner onfocusListenner)
	{
		this.clearEditOnfocusListenner = onfocusListenner;
	}
	private void initDrawble() {
		drawable = getResources().getDrawable(R.drawable.clear_edit_ico);
		// Bounds must be set first, because setCompoundDrawables draws a drawable only within
		// bounds already set on it.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()); // 设置边界
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// 抬起点落在右侧清除图标区域内时清空文本
			boolean  isInner = event.getX() > getWidth() - getTotalPaddingRight() && (event.getX() < getWidth()- getPaddingRight());
			if (isInner) 
			{
				// Setting empty text fires onTextChanged, which hides the icon.
				this.setText("");
			}
			break;
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// Runs on every text change, focused or not, so text set while unfocused also shows the
		// icon.
		if ("".equals(this.getText().toString()))
		{
			setClearIconVisible(false);
		}else {
			setClearIconVisible(true);
		}
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after)
	{
		
		
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		
		
	}
	protected void setClearIconVisible(boolean visible) {
		if (visible) {
			setCompoundDrawables(null, null, drawable, null);
		}else {
			setCompoundDrawables(null, null, null, null);
		}
	}
	public interface ClearEditOnfocusListenner
	{
		public void onFocus(boolean hasFoucus);
	}
}
