/*
 * Draws the current drawable cropped to a centred circle, with an optional ring border. The
 * constructor reads the border width (default 0) and colour (default black) from the XML
 * attributes once. onDraw renders the drawable into a bitmap, scales it as a shader so it covers
 * the view, and fills a circle inset by the border width.
 */
package com.eldaria.utils.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.eldaria.carwasher.R;

/** 圆形头像: the picture in a circle, with the border of border_width and border_color. */
public class CircleImageView extends ImageView {
	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int borderWidth;

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		borderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK));
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth(), height = getHeight();
		if (drawable == null || width == 0 || height == 0) {
			return;
		}
		// A drawable with no intrinsic size, such as a colour, reports -1; clamping the size to 1
		// keeps createBitmap from failing.
		int w = Math.max(drawable.getIntrinsicWidth(), 1), h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(new Canvas(bitmap));
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// Taking the larger ratio covers the whole view and crops the overflow. For example, a
		// 200x100 picture in a 100x100 view scales by 1, stays 200x100 and is shifted left by 50.
		float scale = Math.max(width / (float) w, height / (float) h);
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate((width - w * scale) / 2, (height - h * scale) / 2);
		shader.setLocalMatrix(matrix);
		bitmapPaint.setShader(shader);
		float radius = Math.min(width, height) / 2f;
		canvas.drawCircle(width / 2f, height / 2f, radius - borderWidth, bitmapPaint);
		if (borderWidth > 0) {
			// A stroke is centred on its path, so a radius that is half a border width smaller
			// keeps the whole ring inside the view.
			canvas.drawCircle(width / 2f, height / 2f, radius - borderWidth / 2f, borderPaint);
		}
	}
}
