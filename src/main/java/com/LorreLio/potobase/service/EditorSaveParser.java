/*
 * Rebuilds an edited photo from a saved edit list and writes the result to a JPEG in the album
 * folder. exportPin reads the image URI, the editor list and optional stickers from an Intent's
 * extras. applyEdits loads a size-capped mutable bitmap and runs each editor on it in list order,
 * then stickers and an optional watermark are drawn onto the same bitmap before it is compressed.
 * Progress is reported through ProgressListener as each editor and sticker finishes. Filter and
 * sticker ids met along the way collect in a static list that is reported once the file is
 * written.
 */
package com.LorreLio.potobase.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.editor.entity.AdjustEditor;
import com.LorreLio.potobase.editor.entity.BrushEditor;
import com.LorreLio.potobase.editor.entity.CropEditor;
import com.LorreLio.potobase.editor.entity.Editor;
import com.LorreLio.potobase.editor.entity.FilterEditor;
import com.LorreLio.potobase.editor.entity.FocusEditor;
import com.LorreLio.potobase.editor.entity.MirrorEditor;
import com.LorreLio.potobase.editor.entity.ParcelablePaint;
import com.LorreLio.potobase.editor.filter.ColorAdjustFilter;
import com.LorreLio.potobase.editor.utils.FilterBitmapUtils;
import com.LorreLio.potobase.entity.Filter2Proxy;
import com.LorreLio.potobase.entity.StickerEntity;
import com.LorreLio.potobase.entity.StickerParentEntity;
import com.LorreLio.potobase.entity.TextStickerEntity;
import com.LorreLio.potobase.utils.AppUtils;
import com.LorreLio.potobase.utils.AssetUtils;
import com.LorreLio.potobase.utils.EventTracker;
import com.LorreLio.potobase.utils.ImageSizes;
import com.LorreLio.potobase.utils.MirrorBitmapHelper;
import com.LorreLio.potobase.utils.PrefsUtils;
import com.LorreLio.potobase.utils.ViewStyleHelper;
import com.LorreLio.potobase.utils.blur.BlurUtils;
import com.LorreLio.potobase.utils.cache.ExifUtils;
import com.LorreLio.potobase.utils.cache.PhotoFileManager;
import com.LorreLio.potobase.widget.mirrorview.MirrorImageView;
import com.LorreLio.potobase.widget.mosaic.MosaicPath;
import com.LorreLio.potobase.widget.stickertext.StickerEditText;
import com.LorreLio.potobase.widget.stickertext.StickerParent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * Singleton exporter that turns an editor session's Intent extras into a saved JPEG, applying each
 * edit step on one bitmap in the order it was recorded.
 */
@Deprecated
public class EditorSaveParser implements PinExporter
{
	/**
	 * Built from the app's package name at class load, so it differs per installed package.
	 */
	public static final String saveEnhanceTag = AppUtils.getPackageName(PotoApplication.getInstance())+".saveenhance";
	private final String tag = "EditorSaveParser";
	/**
	 * Application context from construction, passed to GPUImage and the blur helper.
	 */
	private Context context;
	/**
	 * Cached heap budget in bytes; zero or less means getMemoryLimit has not computed it yet.
	 */
	public static int memoryLimit;
	/**
	 * Static and shared by every call; exportPin clears it first, applyEdits and drawStickers
	 * append to it, and exportPin reports it at the end.
	 */
	private static List<Integer> filterIds = new ArrayList<Integer>();

	/**
	 * Created eagerly when the class loads, so the constructor runs once.
	 */
	private static final EditorSaveParser instance = new EditorSaveParser();

	private EditorSaveParser()
	{
		context = PotoApplication.getAppContext();
	}

	public static EditorSaveParser getInstance()
	{
		return instance;
	}

	/**
	 * 根据分配内存进行计算缩放比例读取图片
	 */
	public static Bitmap decodeSampled(File file)
	{
		// Budget in bytes, compared against the decoded ARGB_8888 size of 4 bytes per pixel.
		int neededMemory = getMemoryLimit();
		int[] size = ImageSizes.getImageSize(file.getAbsolutePath());
		float scale = 1.0f;

		if(size[0] * size[1] * 4 > neededMemory)
		{
			// Integer division, so the float holds a whole number of times the pixel count exceeds
			// the budget. Example: a 64 MB budget is 67108864; a 16384x16384 image has 268435456
			// pixels, so scale is 4 and the sample size becomes sqrt(4) = 2.
			scale = size[0] * size[1] / neededMemory;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		// Below 2 the image is decoded at full size, since a sample size of 1 would not reduce it.
		if(scale >= 2.0f)
		{
			options.inSampleSize = (int)Math.floor(Math.sqrt(scale));
		}

		Bitmap bit = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

		// EXIF orientation is applied after decoding so the returned bitmap is upright; zero or a
		// negative value leaves it as is.
		int rotation = ExifUtils.getRotationDegree(file.toString());
		if(rotation > 0)
		{
			bit = ExifUtils.rotateBitmap(rotation, bit);
		}

		return bit;
	}

	/**
	 * 获取允许最大的使用内存
	 */
	public static int getMemoryLimit()
	{
		// Computed once and then reused for every later call.
		if(memoryLimit <= 0)
		{
			ActivityManager am = (ActivityManager)PotoApplication.getAppContext()
							.getSystemService(Context.ACTIVITY_SERVICE);
			boolean isLargeHeap = (PotoApplication.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
			// getMemoryClass is in megabytes, so 256 becomes 268435456 bytes below.
			int predictMemory = am.getMemoryClass();

			// The larger class is used only when the manifest sets the large-heap flag.
			if(isLargeHeap && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				predictMemory = am.getLargeMemoryClass();
			}

			memoryLimit = (predictMemory * 1024 * 1024);
		}

		return memoryLimit;
	}

	public static Bitmap loadAssetBitmap(String packageName, String path)
	{
		Bitmap bitmap = null;
		if(path != null)
		{
			// Asset paths are relative to the assets root, so the URL prefix is stripped before
			// opening.
			if(path.startsWith("file:///android_asset/"))
			{
				path = path.substring("file:///android_asset/".length());
			}
			// Reads from the named package's assets, which lets stickers come from another
			// installed package.
			AssetManager am = AssetUtils.getPackageContext(packageName).getAssets();

			try
			{
				InputStream is = am.open(path);
				try
				{
					bitmap = BitmapFactory.decodeStream(is);
				} finally
				{
					is.close();
				}
			} catch(IOException e1)
			{
				// A missing or unreadable asset is logged and the method returns null, which
				// drawImageSticker treats as "skip this sticker".
				e1.printStackTrace();
			}
		}
		return bitmap;
	}

	public static Bitmap loadBitmap(String packageName, String path)
	{
		Bitmap bitmap;
		// path must be non-null here because startsWith is called on it directly; asset URLs go to
		// the asset loader, everything else is decoded from disk.
		if(path.startsWith("file:///android_asset/"))
		{
			bitmap = loadAssetBitmap(packageName, path);
		}
		else
		{
			if(path.startsWith("file://"))
			{
				// A file URL is turned into a plain filesystem path so File can open it.
				path = path.replace("file://", "");
			}
			File file = new File(path);
			bitmap = decodeSampled(file);
		}
		return bitmap;
	}

	/**
	 * 调整颜色值色相
	 */
	private Bitmap applyAdjust(Bitmap origin, AdjustEditor ajustEditor)
	{
		// A null input yields null, and applyEdits then passes that null on to the next editor.
		if(origin == null || ajustEditor == null) { return null; }

		Bitmap result = null;
		GPUImage mGPUImage;

		ColorAdjustFilter mAdjustFilter = new ColorAdjustFilter();
		mGPUImage = new GPUImage(context);

		mGPUImage.setImage(origin);
		mGPUImage.setFilter(mAdjustFilter);

		// -100 is treated as "not set" for each of the four values, so the filter keeps its own
		// default for that channel.
		if(ajustEditor.getHue() != -100)
		{
			mAdjustFilter.setHue(ajustEditor.getHue());
		}

		if(ajustEditor.getSaturation() != -100)
		{
			mAdjustFilter.setSaturation(ajustEditor.getSaturation());
		}

		if(ajustEditor.getBrightness() != -100)
		{
			mAdjustFilter.setBrightness(ajustEditor.getBrightness());
		}

		if(ajustEditor.getContrast() != -100)
		{
			mAdjustFilter.setContrast(ajustEditor.getContrast());
		}
		// GPUImage renders the filtered copy; the input bitmap itself is not drawn onto.
		result = mGPUImage.getBitmapWithFilterApplied();

		return result;
	}

	/**
	 * 进行裁剪、旋转、翻转
	 */
	private Bitmap applyCrop(Bitmap origin, CropEditor cropEditor)
	{
		if(origin == null || cropEditor == null) { return null; }

		Bitmap result = null;
		RectF mcrop = cropEditor.getCropRect();

		// The crop rectangle is stored as fractions of the image size. Example: left 0.25 and
		// width 0.5 on an 800 px wide image give a left of 200 and a width of 400.
		int mLeft = (int)(mcrop.left * origin.getWidth());
		int mTop = (int)(mcrop.top * origin.getHeight());
		int mWidth = (int)(mcrop.width() * origin.getWidth());
		int mHeight = (int)(mcrop.height() * origin.getHeight());

		Matrix matrix = new Matrix();
		// getRatioMode is used as the rotation angle in degrees, applied before either flip.
		matrix.setRotate(cropEditor.getRatioMode());

		if(cropEditor.isVerticalFlip())
		{
			// The vertical-flip flag negates the x scale and the horizontal-flip flag negates the
			// y scale, both after rotation.
			matrix.postScale(-1, 1);
		}

		if(cropEditor.isHorizontalFlip())
		{
			matrix.postScale(1, -1);
		}

		result = Bitmap.createBitmap(origin, mLeft, mTop, mWidth, mHeight, matrix, true);
		return result;
	}

	/**
	 * 处理画笔编辑
	 */
	private Bitmap applyBrush(Bitmap origin, BrushEditor brushEditor)
	{
		if(origin == null || brushEditor == null) { return null; }

		Bitmap result = null;

		//path style
		ParcelablePaint mParPaint = brushEditor.getPaint();
		// Copies the stored paint, then sets each stroke attribute again explicitly from the
		// parcelable values.
		Paint pathPaint = new Paint(mParPaint.toPaint());
		pathPaint.setStyle(mParPaint.getStyle());
		pathPaint.setAntiAlias(mParPaint.isAntiAlias());
		pathPaint.setStrokeJoin(mParPaint.getStrokeJoin());

		pathPaint.setStrokeCap(mParPaint.getStrokeCap());
		pathPaint.setPathEffect(new CornerPathEffect(mParPaint.getCornerRadius()));
		pathPaint.setStrokeWidth(mParPaint.getStrokeWidth());
		pathPaint.setColor(mParPaint.getColor());

		//color xferMode
		ParcelablePaint mSecPaint = brushEditor.getSecondaryPaint();
		Paint mColorPaint = new Paint();
		mColorPaint.setAntiAlias(mSecPaint.isAntiAlias());
		// The secondary paint only supplies the blend mode that masks each brush icon with its
		// stroke.
		mColorPaint.setXfermode(new PorterDuffXfermode(mSecPaint.getXferMode()));

		Rect mArea = brushEditor.getArea();
		// savedBitmap gathers every stroke's result; newBitmap becomes the output and is sized to
		// the brush area, not to origin.
		Bitmap savedBitmap = Bitmap.createBitmap(mArea.width(), mArea.height(), Bitmap.Config.ARGB_8888);
		Canvas savedCanvas;

		Bitmap newBitmap = Bitmap.createBitmap(mArea.width(), mArea.height(), Bitmap.Config.ARGB_8888);
		savedCanvas = new Canvas();
		savedCanvas.setBitmap(savedBitmap);
		savedCanvas.drawARGB(0, 0, 0, 0);

		for(int i = 0; i < brushEditor.getPaths().size(); i++)
		{
			MosaicPath mP = brushEditor.getPaths().get(i);
			Path path = buildPath(mP.getPathPointFs());

			// Two fresh layers per path: shaderBitmap holds the stroke shape and degree holds the
			// icon masked by it.
			Bitmap shaderBitmap = Bitmap.createBitmap(mArea.width(), mArea.height(), Bitmap.Config.ARGB_8888);
			Bitmap degree = Bitmap.createBitmap(mArea.width(), mArea.height(), Bitmap.Config.ARGB_8888);
			Bitmap icon = PhotoFileManager.getInstance().loadBitmap(mP.getUri());

			Canvas mCV = new Canvas(shaderBitmap);

			// Each path keeps its own width, so the shared paint's width is reset before every
			// stroke.
			pathPaint.setStrokeWidth(mP.getPathWidth());
			mCV.drawPath(path, pathPaint);
			// Switching the canvas to degree draws the icon first, then blends the stroke over it
			// with the xfermode, so only the pixels selected by that mode remain.
			mCV.setBitmap(degree);
			mCV.drawBitmap(icon, null, mArea, null);
			mCV.drawBitmap(shaderBitmap, null, mArea, mColorPaint);
			savedCanvas.drawBitmap(degree, 0, 0, null);

			// Per-path bitmaps are recycled at once so memory stays flat however many paths there
			// are.
			shaderBitmap.recycle();
			degree.recycle();
			icon.recycle();
		}

		savedCanvas.setBitmap(newBitmap);
		// origin is scaled into the area and the collected strokes are drawn over it, so the
		// result has the area's size.
		savedCanvas.drawBitmap(origin, null, mArea, null);
		savedCanvas.drawBitmap(savedBitmap, null, mArea, null);
		savedBitmap.recycle();

		result = newBitmap;

		return result;
	}

	/**
	 * Turns recorded touch points into a polyline; a null or empty list yields an empty Path.
	 */
	private Path buildPath(ArrayList<PointF> points)
	{
		Path result = new Path();

		if(points != null)
		{
			for(int i = 0; i < points.size(); i++)
			{
				if(i == 0)
				{
					// The first point is both moved to and lined to, which adds a zero-length
					// segment before the rest.
					result.moveTo(points.get(0).x, points.get(0).y);
				}
				result.lineTo(points.get(i).x, points.get(i).y);
			}
		}

		return result;
	}

	private Bitmap applyEdits(Uri imageFile, List<Editor> editorList, float degreeStep,
					ProgressListener listener)
	{
		Bitmap saveBitmap;

		String path = PhotoFileManager.getInstance().getPathFromUri(imageFile);

		// The size setting caps the loaded long side: "1024" and "3072" are honoured, and any
		// other value falls back to 2048.
		String maxLevel = PrefsUtils.getStringPref("setting", "key_setting_photosize");
		int maxSize = 2048;

		if(maxLevel.equals("1024"))
		{
			maxSize = 1024;
		}
		else if(maxLevel.equals("3072"))
		{
			maxSize = 3072;
		}

		saveBitmap = ExifUtils.getInstance().loadScaledBitmap(path, maxSize, maxSize);

		// A mutable ARGB_8888 copy is needed because stickers and the watermark are later drawn
		// onto it through a Canvas.
		Bitmap newBitmap = saveBitmap.copy(Bitmap.Config.ARGB_8888, true);
		saveBitmap.recycle();
		saveBitmap = newBitmap;

		int doneSteps = 0;

		for(Editor editor : editorList)
		{
			// Editor types 1 to 6 map to mirror, filter, adjust, crop, focus and brush; any other
			// type leaves the bitmap unchanged.
			switch(editor.getEditorType())
			{
			case 3:
				saveBitmap = applyAdjust(saveBitmap, (AdjustEditor) editor);
				break;
			case 6:
				saveBitmap = applyBrush(saveBitmap, (BrushEditor) editor);
				break;
			case 4:
				saveBitmap = applyCrop(saveBitmap, (CropEditor) editor);
				break;
			case 2:
				Filter2Proxy filter = ((FilterEditor) editor).getFilter();

				if(filter != null)
				{
					saveBitmap = FilterBitmapUtils.applyFilterWithStrength(saveBitmap, filter, ((FilterEditor) editor).getIntensity());
					if(filter.getId() != -1)
					{
						// A filter id of -1 is not recorded for reporting.
						filterIds.add(filter.getId());
					}
				}

				break;
			case 5:
				// Focus mode 1 blurs using focus points, mode 2 using separate x and y arrays;
				// other modes apply no blur.
				if(1 == ((FocusEditor) editor).getFocusMode())
				{
					saveBitmap = BlurUtils.applyFocus(context, saveBitmap,
									((FocusEditor) editor).getFocusPoints(),
									((FocusEditor) editor).getFocusSize(), ((FocusEditor) editor).getFocusShape());
				}
				else if(2 == ((FocusEditor) editor).getFocusMode())
				{
					saveBitmap = BlurUtils.applyFocus(context, saveBitmap,
									((FocusEditor) editor).getPointsX(), ((FocusEditor) editor).getPointsY(),
									((FocusEditor) editor).getFocusSize(), ((FocusEditor) editor).getFocusShape());
				}
				break;
			case 1:

				MirrorImageView.MirrorType mirrorType = ((MirrorEditor) editor).getMirrorType();
				// An INVALID mirror type means no mirroring; otherwise the stored nine values
				// become the axis matrix.
				if(mirrorType != MirrorImageView.MirrorType.INVALID)
				{
					Matrix matrix = new Matrix();
					matrix.setValues(((MirrorEditor) editor).getAxisPoints());
					saveBitmap = MirrorBitmapHelper.getInstance().mirrorBitmap(saveBitmap,
									((MirrorEditor) editor).getMirrorType(), matrix);
				}

				break;
			default:
				break;
			}
			// Progress advances for every editor, including skipped ones. Example: three editors
			// and no stickers give a step of 0.3, so 0.3, 0.6, 0.9 are reported.
			ProgressReporter.report(listener, ++doneSteps * degreeStep);
		}

		return saveBitmap;
	}

	private void drawStickers(Bitmap origin, List<StickerParentEntity> stickersList, float startProgress,
					ProgressListener listener, float degree_step)
	{
		// Draws in place on origin, so origin must be mutable.
		if(origin == null || stickersList == null) { return; }

		Canvas canvas = new Canvas(origin);
		for(int i = 0; i < stickersList.size(); i++)
		{
			// Ids are recorded before drawing, so a sticker whose image fails to load is still
			// counted.
			if (stickersList.get(i)!=null&&stickersList.get(i).getId()!=-1)
			{
				filterIds.add(stickersList.get(i).getId());
			}
			if(stickersList.get(i) instanceof StickerEntity)
			{
				drawImageSticker(canvas, (StickerEntity) stickersList.get(i));
			}
			else if(stickersList.get(i) instanceof TextStickerEntity)
			{
				drawTextSticker(canvas, (TextStickerEntity) stickersList.get(i));
			}

			// Continues from where the editors left off. Example: start 0.6 and step 0.3 report
			// 0.9 after the first sticker.
			ProgressReporter.report(listener, startProgress + degree_step * (i + 1));
		}
	}

	private void drawImageSticker(Canvas canvas, StickerEntity sticker)
	{
		if(sticker == null) { return; }
		Matrix matrix = new Matrix();

		String path = sticker.getImgPath();

		Bitmap imgBitmap = loadBitmap(sticker.getImgPathPackageName(), path);
		if(imgBitmap == null)
			return;
		int imgWidth = imgBitmap.getWidth();
		int imgHeight = imgBitmap.getHeight();

		int cWidth = canvas.getWidth();
		int cHeight = canvas.getHeight();

		/*
		设置居中的变换
		*/
		float cTotalSize = Math.max(cWidth, cHeight);
		cTotalSize /= 3;

		int cellWidth = Math.round(cTotalSize);
		int cellHeight = Math.round(cTotalSize);
		int totalSize = Math.round(3 * Math.max(cellWidth, cellHeight));

		float scale;
		// Compares aspect ratios with cross-multiplication. Example: a 1200x900 canvas gives a 400
		// px cell; a 200x100 image scales by 400/100 = 4 to 800x400, centred at dx 200 and dy 250.
		if(imgWidth * cellHeight > cellWidth * imgHeight)
		{
			scale = 1f * cellHeight / imgHeight;
		}
		else
		{
			scale = 1f * cellWidth / imgWidth;
		}

		float dx = (cWidth - imgWidth * scale) * 0.5f;
		float dy = (cHeight - imgHeight * scale) * 0.5f;

		matrix.setScale(scale, scale);
		matrix.postTranslate(Math.round(dx), Math.round(dy));

		//设置图片的用户操作的变换，绕中心进行缩放
		float[] points = new float[2];
		// The image centre is mapped through the base transform so the user's scale and rotation
		// pivot on the sticker's on-canvas centre.
		points[0] = imgWidth / 2;
		points[1] = imgHeight / 2;
		matrix.mapPoints(points);

		Matrix matrix2 = new Matrix();
		matrix2.setScale(sticker.getScale(), sticker.getScale(), points[0], points[1]);
		matrix2.postRotate(sticker.getRotate(), points[0], points[1]);
		// Stored positions are fractions of totalSize, added after scaling and rotating.
		matrix2.postTranslate(sticker.getPosX() * totalSize, sticker.getPosY() * totalSize);

		matrix.postConcat(matrix2);

		// save and restore keep this sticker's transform from affecting the next one.
		canvas.save();
		canvas.concat(matrix);
		Rect bounds = new Rect(0, 0, imgWidth, imgHeight);
		BitmapDrawable mDrawable = new BitmapDrawable(imgBitmap);
		mDrawable.setBounds(bounds);
		mDrawable.draw(canvas);
		canvas.restore();
		imgBitmap.recycle();

	}

	static void drawTextSticker(Canvas canvas, TextStickerEntity sticker)
	{
		if(sticker == null) { return; }

		int width = canvas.getWidth();
		int height = canvas.getHeight();

		// An off-screen text view is built and drawn straight to the canvas, so the export reuses
		// the editor's own text rendering.
		StickerEditText editText = new StickerEditText(PotoApplication.getAppContext());

		editText.setStickerParent(new StickerParent()
		{
			@Override
			public int getSize()
			{
				// The parent size is the canvas width, which the text view uses for its own
				// sizing.
				return width;
			}
		});

		editText.setSelectAllOnFocus(false);
		editText.setScale(sticker.getScale());
		editText.setText(sticker.getText());
		editText.setGravity(sticker.getGravity());

		editText.setShadow_distance_scale(sticker.getShadow_distance_scale());
		editText.setLetterSpace(sticker.getLetterSpacing());
		editText.setVerticalSpacing(sticker.getVerticalSpacing());
		editText.setBold(sticker.isBold());
		editText.setTransform(sticker.getTransform());
		editText.setFontDir(sticker.getFontDir());
		editText.setAlpha(sticker.getAlpha());


		editText.setTextColor(sticker.getColor());

		int size = (int) (width * sticker.getWidthRatio());
		// Width limit is the stored fraction of the canvas width plus the helper's half text size.
		editText.setMaxWidth(ViewStyleHelper.getHalfTextSize(editText)+size);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			editText.setBackground(null);
		}
		else
		{
			editText.setBackgroundDrawable(null);
		}

		// Measuring unspecified and laying out centred gives the text its natural size before the
		// matrix places it.
		editText.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		int measureWidth = editText.getMeasuredWidth();
		int measureHeight = editText.getMeasuredHeight();
		editText.layout(width / 2 - measureWidth / 2, height / 2 - measureHeight / 2, width / 2 + measureWidth / 2, height / 2 + measureHeight / 2);

		Matrix matrix = new Matrix();
		float tW = width * sticker.getPositionX();
		// Both coordinates are scaled by the canvas width, not the height, so stored positions
		// share one unit.
		float tH = width * sticker.getPositionY();
		// Moves the text's centre to (tW, tH), then rotates about that same point.
		matrix.postTranslate(tW - measureWidth / 2, tH - measureHeight / 2);
		matrix.postRotate(sticker.getRotate(), tW, tH);

		// Alpha 0..1 becomes a layer alpha of 0..255; 0.5 rounds to 128.
		int levelOfProgress = Math.round(sticker.getAlpha() * 255);
		int saveFlags = Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
						Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG;
		canvas.saveLayerAlpha(0, 0, width, height, levelOfProgress, saveFlags);
		// setMatrix replaces the canvas matrix instead of combining with it; restore brings the
		// previous state back.
		canvas.setMatrix(matrix);
		editText.draw(canvas);
		canvas.restore();
	}

	@Override
	public String exportPin(Intent intent, ProgressListener listener) throws Exception
	{
		// Ids from earlier exports are dropped so only this export's ids are reported.
		filterIds.clear();
		String path = "";
		Bundle bundle = intent.getExtras();

		// Missing extras, URI or edit data make the method return an empty path without writing
		// anything.
		if(bundle == null) { return path; }

		String uriString;
		List<Editor> editorList;
		List<StickerParentEntity> stickersList;

		uriString = bundle.getString("uri");

		editorList = (ArrayList<Editor>) bundle.getSerializable("data");

		if(uriString == null || editorList == null) { return path; }

		ProgressReporter.report(listener, 0.01f);

		stickersList = (ArrayList<StickerParentEntity>) bundle.getSerializable("editor_stickers");

		// Editors and stickers share 0.9 of the progress range, with 0.01 at the start and 1 after
		// saving. Example: two editors and one sticker give a step of 0.3.
		float degree_step = 1f;
		if(stickersList == null)
		{
			degree_step = 0.9f / (editorList.size());
		}
		else
		{
			degree_step = 0.9f / (editorList.size() + stickersList.size());
		}
		final float finalDegreeStep = degree_step;

		Bitmap origin = applyEdits(Uri.parse(uriString), editorList, finalDegreeStep, listener);

		drawStickers(origin, stickersList, finalDegreeStep * editorList.size(), listener, finalDegreeStep);

		Canvas canvas = new Canvas(origin);
		int width = origin.getWidth();
		int height = origin.getHeight();
		int miLen = Math.min(width, height);

		// The "aha" extra set to true skips the watermark; without it the watermark is drawn.
		boolean notAddWatermark = bundle.getBoolean("aha", false);

		if(!notAddWatermark)
		{
			Bitmap waterMark = ResourceUtils.getBitmap2(R.drawable.edit_watermark);

			if (PotoApplication.isDebugMode())
			{
				waterMark.toString();
			}

			Paint paint = new Paint();
			// watermark size and margin are proportional to the shorter side of the image
			float unitSize = miLen * 0.0029069767F;

			float offSetSize = unitSize * 8.0F;

			// A 40 by 20 unit box, inset 8 units from the right and bottom edges.
			RectF mRectDst = new RectF(width - unitSize * 40.0F - offSetSize,
							height - unitSize * 20.0F - offSetSize,
							width - offSetSize,
							height - offSetSize);

			canvas.drawBitmap(waterMark, null, mRectDst, paint);

		}

		// The millisecond timestamp gives each export its own file name.
		File file = PhotoFileManager.getInstance().getAlbumFile("editor" + System.currentTimeMillis() + ".jpg");
		FileOutputStream fos = new FileOutputStream(file);
		try
		{
			// JPEG at quality 100; the stream is closed even if compression throws.
			origin.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} finally
		{
			fos.close();
		}
		origin.recycle();
		ProgressReporter.report(listener, 1f);

		// Reported only after a successful save, so a failed export does not report its ids.
		EventTracker.reportResourceAnalysis(filterIds);
		path = file.getAbsolutePath();

		return path;
	}

}
