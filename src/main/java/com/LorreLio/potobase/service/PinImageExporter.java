/*
 * Renders a collage described by an Intent's extras into a JPEG and returns the file's absolute
 * path. exportPin sizes the canvas and paints a background, either a blurred pin photo or a
 * gradient with an optional texture. It then draws each pin, image sticker and text sticker in
 * list order, reporting progress after each, and finally adds an optional watermark and
 * compresses. canvasWidth, canvasHeight and pinCount are set by exportPin and read by
 * decodeSampled and loadScaled, so those helpers size their decodes against the current export.
 * loadScaled keeps a one-entry bitmap cache keyed by file, and getMemoryBudget caches the heap
 * limit in cacheSize.
 */
package com.LorreLio.potobase.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Matrix.ScaleToFit;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.editor.utils.FilterBitmapUtils;
import com.LorreLio.potobase.entity.StickerEntity;
import com.LorreLio.potobase.entity.StickerParentEntity;
import com.LorreLio.potobase.entity.TextStickerEntity;
import com.LorreLio.potobase.entity.TextureEntity;
import com.LorreLio.potobase.utils.AppUtils;
import com.LorreLio.potobase.utils.ImageSizes;
import com.LorreLio.potobase.utils.PrefsUtils;
import com.LorreLio.potobase.utils.blur.BlurUtils;
import com.LorreLio.potobase.utils.cache.ExifUtils;
import com.LorreLio.potobase.utils.cache.PhotoFileManager;
import com.LorreLio.potobase.widget.pieceview.PinEntity;
import com.LorreLio.potobase.widget.zoomlayout.AngleUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PinImageExporter implements PinExporter{
	/**
	 * Output canvas size and pin count of the current export, which the decode size limits are
	 * based on.
	 */
	private int canvasWidth;
	private int canvasHeight;
	private int pinCount;
	public 
	static final String savePinPath = AppUtils.getPackageName(PotoApplication.getInstance())+".savepin";
	
	/**
	 * Shared instance; its fields persist between exports made through it.
	 */
	private static final PinImageExporter sharedInstance = new PinImageExporter();
	public static PinImageExporter getInstance(){
		return sharedInstance;
	}
	public PinImageExporter() {
	}
	
	/**
	 * One-entry cache used by loadScaled; a recycled cachedBitmap counts as a miss.
	 */
	private Bitmap cachedBitmap;
	private File cachedFile;
	/**
	 * Heap budget in bytes; 0 means getMemoryBudget has not computed it yet.
	 */
	public int cacheSize;

	@Override
	public String exportPin(Intent intent, ProgressListener listener) throws Exception {
		// Progress goes 0, 0.01, 0.1, then 0.8 split evenly across the items, ending at 1.0.
		ProgressReporter.report(listener, 0.0f);
		
		Bundle bundle = intent.getExtras();
		
        File p = PhotoFileManager.getInstance().getAlbumFile("pin"+System.currentTimeMillis()+".jpg");
		
		// A missing or non-positive ratio falls back to a square canvas.
		float ratio = bundle.getFloat("c_ratio");
		if(ratio<=0)
			ratio = 1;
		
		// Long side in pixels: 2048 unless the size preference is "1024" or "3072".
		int helfSize = 2048;
		String s = PrefsUtils.getStringPref("setting", "key_setting_photosize");
		if(s.equals("1024")){
			helfSize = 1024;
		}else if(s.equals("3072")){
			helfSize = 3072;
		}
		
		int w=helfSize;
		int h=helfSize;
		// The long side keeps helfSize and the other side shrinks; 2048 with ratio 1.5 gives
		// 2048x1365, and ratio 0.5 gives 1024x2048.
		if(ratio>1)
			h = (int) (w/ratio);
		else
			w = (int) (h*ratio);
	
		// d, the short side, later scales the watermark.
		int d = Math.min(w, h);

		//canvas 初始化
		ProgressReporter.report(listener, 0.01f);
		canvasWidth = w; canvasHeight = h;
		Bitmap output = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		
		//绘制每一个图片
		ArrayList<StickerParentEntity> list = (ArrayList<StickerParentEntity>) bundle.getSerializable("c_stickers");
		int n = 0;
		PinEntity p0 = null;
		// Counts the pins and keeps the first one, whose photo becomes the blurred background.
		for(StickerParentEntity s0: list){
			if(s0 instanceof PinEntity){
				p0 = p0==null?((PinEntity)s0):p0;
				n++;
			}
		}
		// decodeSampled reads pinCount, so it must be set before any image is decoded.
		this.pinCount = n;

		List<Bitmap> cacheBitmaps = new ArrayList<Bitmap>();
		boolean isBlur = bundle.getBoolean("c_isblur", false);
		Paint paint0 = new Paint(Paint.ANTI_ALIAS_FLAG);
		Shader shader =null;
		// Blur applies only when a pin exists; otherwise the gradient branch runs even if blur was
		// requested.
		if(isBlur && p0!=null){
			Bitmap bm = this.decodeSampled(p0.getImageFile());
			Bitmap blur = null;
			if(bm!=null){
			// Progress 0 gives radius 1, and the default of 1 gives radius 9.
			float r = bundle.getFloat("c_blurprogress", 1)*8f+1f;
			blur = BlurUtils.blur(PotoApplication.getAppContext(), bm, r);
				// The sampled source is freed once blurred, but the blur bitmap stays in
				// cacheBitmaps because the shader still draws from it.
				bm.recycle();
			}
			if(blur!=null){
				shader = new BitmapShader(blur, TileMode.CLAMP, TileMode.CLAMP);
				cacheBitmaps.add(blur);
				Matrix mat0 = new Matrix();
				// FILL stretches the blur over the whole canvas, ignoring its aspect ratio.
				mat0.setRectToRect(new RectF(0,0,blur.getWidth(),blur.getHeight()), new RectF(0,0,w,h), ScaleToFit.FILL);
				((BitmapShader)shader).setLocalMatrix(mat0);
			}else if(PotoApplication.isDebugMode()){
				throw new RuntimeException("blur is not worked");
			}
			
		}else{
			//背景颜色绘制
			TextureEntity texture = (TextureEntity) bundle.getSerializable("c_texture");
			int[] bgcolors = bundle.getIntArray("c_bgcolors");
			// Fewer than two colors gives a flat white background.
			if(bgcolors==null || bgcolors.length<2){
				bgcolors = new int[]{0xFFFFFFFF,0xFFFFFFFF};
			}
			shader = new LinearGradient(0, 0, w,
					h, bgcolors[0], bgcolors[1],
					Shader.TileMode.CLAMP);
			if(texture!=null){
				Bitmap textureBmp = EditorSaveParser.loadAssetBitmap(null, texture.getPicassoTextureUri().toString());
				Shader shader2 = new BitmapShader(textureBmp, TileMode.REPEAT, TileMode.REPEAT);
				Matrix mat2 = new Matrix();
				float d0 = Math.max(w, h);
				// Texture tiles are scaled by the long side over 1500; a 2048-wide canvas gives
				// about 1.365.
				mat2.setScale(d0/1500f, d0/1500f);
				((BitmapShader)shader2).setLocalMatrix(mat2);
				// SRC_OVER lays the texture over the gradient.
				shader = new ComposeShader(shader, shader2, Mode.SRC_OVER);
			}
		}
		// With no shader (blur failed outside debug mode), the rect is filled with paint0's plain
		// color.
		paint0.setShader(shader);
		canvas.drawRect(0, 0, w, h, paint0);
		paint0.setShader(null);

		ProgressReporter.report(listener, 0.1f);
		// Each list item adds an equal share of 0.8; four items step from 0.1 to 0.9.
		float stepProgress = (0.8f)/(list==null?0:list.size());
		//绘制图片
		Matrix matrix = new Matrix();
		Path pathR = new Path();
		pathR.moveTo(0, 0);
		pathR.lineTo(0, h);
		pathR.lineTo(w, h);
		pathR.lineTo(w, 0);
		pathR.close();
		
		float progress = 0.1f;
		Path pin_path = new Path();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		for(int i=0;i<list.size();i++){
			StickerParentEntity param = list.get(i);
			
			//绘制图片pin
			if(param instanceof PinEntity){
				PinEntity pin = (PinEntity) param;
				float cx = ((PinEntity)param).getCenterX();
				float cy = ((PinEntity)param).getCenterY();
				//绘制裁剪过后的图片
				Bitmap bm00 = loadScaled(0, 0, pin.getImageFile());

				// The 0,0 size arguments make loadScaled's Picasso fallback size by height; a null
				// bitmap skips this pin.
				if(bm00==null)
					continue;
				// A filtered copy replaces the decoded bitmap, which is then freed; if the filter
				// returns null or the same bitmap, the original is kept.
				Bitmap bmSrc = FilterBitmapUtils.applyFilterWithStrength(bm00, FilterBitmapUtils.createFilter(pin.getFilter2Proxy()), pin.getFilterProgress());
				if(bmSrc ==null)
					bmSrc = bm00;
				if(bmSrc!=bm00)
					bm00.recycle();
				Shader shader2 = new BitmapShader(bmSrc, TileMode.CLAMP, TileMode.CLAMP);
				matrix.reset();
				
				// Flipping mirrors along the clip's own axis: it rotates the edge from point 0/1
				// to point 4/5 level, mirrors about the midpoint of diagonal 0/1 to 6/7, then
				// rotates back.
				if(pin.isFlip()){
					float[] clips = pin.getClips();
					final float sw = bmSrc.getWidth();
					final float h0 = bmSrc.getHeight();
					// angle of the clip edge in degrees
					float angle = (float) (AngleUtil.getRadians(clips[0]*sw,clips[1]*h0,clips[4]*sw,clips[5]*h0)*180f/Math.PI);
					float fcx = (clips[0]+clips[6])/2f*sw;
					float fcy = (clips[1]+clips[7])/2f*h0; 
					matrix.setRotate(-angle, fcx, fcy);
					matrix.postScale(-1, 1, fcx,fcy);
					matrix.postRotate(angle, fcx,fcy);
				}
				
				// Centres the bitmap on (w*cx, h*cy); this must come before the scale and
				// rotation, which pivot on that point and so leave the position unchanged.
				matrix.postTranslate(w*cx-bmSrc.getWidth()/2, h*cy-bmSrc.getHeight()/2);
				//图片缩放、坐标变换
				float b = pin.getScale()*(canvas.getWidth()/pin.getWidth())*(pin.getBitmapWidth()/bmSrc.getWidth());

				// b turns the editor scale into output scale: the canvas-to-view width ratio times
				// the editor's bitmap width over the decoded width, which offsets downsampled
				// decodes.
				matrix.postScale(b, b, w*cx, h*cy);
				matrix.postRotate(pin.getRotate(), cx*w, cy*h);
				
				((BitmapShader)shader2).setLocalMatrix(matrix);
				paint.setShader(shader2);
				float[] clips = pin.getClips();
				pin_path.rewind();
				
				// Clip corners are fractions of the bitmap size, walked 0/1, 2/3, 6/7, 4/5;
				// transforming the path with the shader's matrix keeps the outline and the pixels
				// aligned.
				pin_path.moveTo((clips[0]*bmSrc.getWidth()),clips[1]*bmSrc.getHeight());
				pin_path.lineTo(clips[2]*bmSrc.getWidth(),clips[3]*bmSrc.getHeight());
				pin_path.lineTo(clips[6]*bmSrc.getWidth(),clips[7]*bmSrc.getHeight());
				pin_path.lineTo(clips[4]*bmSrc.getWidth(),clips[5]*bmSrc.getHeight());
				pin_path.close();
				pin_path.transform(matrix);
				canvas.drawPath(pin_path, paint);
				paint.setShader(null);
				
				// Freeing bmSrc may recycle loadScaled's cached bitmap, and its isRecycled check
				// then treats that as a miss.
				bmSrc.recycle();
			}else if(param instanceof StickerEntity){
				StickerEntity sticker = (StickerEntity) param;
				
				Matrix m0 = new Matrix();
				
				Bitmap bm = loadBitmap(sticker.getImgPathPackageName(), sticker.getImgPath());
				if(bm==null)
					continue;
				int bmpw = bm.getWidth();
				int bmph = bm.getHeight();

				// The base box is a third of the long side, and p_d (about the long side) turns
				// posX/posY into pixels; with w=2048 and h=1365, s_d≈682.7, p_w=p_h=683 and
				// p_d=2049.
				float c_d = Math.max(w, h), s_d = c_d/3f;
				int p_w = Math.round(s_d), p_h = Math.round(s_d);
				int p_d = Math.round(Math.max(p_w, p_h)*3);
		
				float scale;
				// Scales so the bitmap covers the box, then centres it on the canvas; a 200x100
				// sticker scales by 6.83 to 1366x683, placed at tx=341, ty=341.
				if (bmpw * p_h > p_w * bmph) {
					scale = (float) p_h / (float) bmph;
				} else {
					scale = (float) p_w / (float) bmpw;
				}
				float tx = (w-bmpw*scale)*0.5f;
				float ty = (h-bmph*scale)*0.5f;

				int tempHeight = bm.getHeight();
				int tempWidth = bm.getWidth();
				BitmapDrawable bmpDrawable = new BitmapDrawable(bm);
				bmpDrawable.setBounds(0, 0, tempWidth, tempHeight);
				
				m0.setScale(scale, scale);
				m0.postTranslate(Math.round(tx), Math.round(ty));

				// arr becomes the sticker's centre on the canvas, and flip, user scale and
				// rotation all pivot there.
				float[] arr = new float[]{tempWidth/2, tempHeight/2};
				m0.mapPoints(arr);
				if(sticker.isFlip())
					m0.postScale(-1, 1, arr[0], arr[1]);//水平翻转
				
				Matrix m00 = new Matrix();

				m00.setScale(sticker.getScale(), sticker.getScale(), arr[0], arr[1]);
				m00.postRotate(sticker.getRotate(), arr[0], arr[1]);
				// User translation comes after scale and rotation, so it moves the sticker without
				// turning it.
				m00.postTranslate(sticker.getPosX()*p_d, sticker.getPosY()*p_d);
				m0.postConcat(m00);
				
				// save/restore keeps this sticker's matrix from affecting later items.
				canvas.save();
				canvas.concat(m0);

				if (sticker.isHasColor() == true) {
					// OR-ing 0xFF000000 forces an opaque tint, and SRC_ATOP colors only the
					// sticker's visible pixels.
					int tempColor = 0xFF000000 | sticker.getFilterColor();
					bmpDrawable.setColorFilter(tempColor, PorterDuff.Mode.SRC_ATOP);
				}
				// A negative alpha leaves the drawable's own alpha; 0.5 gives 128.
				if (sticker.getStickerAlpha() >= 0) {
					bmpDrawable.setAlpha(Math.round(sticker.getStickerAlpha()*255));
				}
				bmpDrawable.draw(canvas);
				canvas.restore();
				bm.recycle();
				
			}else if(param instanceof TextStickerEntity){
				EditorSaveParser.drawTextSticker(canvas, (TextStickerEntity) param);
			}
			progress+=stepProgress;
			ProgressReporter.report(listener, progress);
		}
		
		// Clears the cache so a later export decodes afresh, even for the same file.
		cachedBitmap = null;
		cachedFile = null;
		boolean ibanner = bundle.getBoolean("aha",false);
		// The watermark is skipped only when the "aha" extra is true.
		if(ibanner == false){
			Bitmap bm = ResourceUtils.getBitmap2(R.drawable.edit_watermark);
			float scale = 0.0029069767f;
			float m =  d*scale*8.0f;
			// The watermark box is 40 by 20 units of d*scale, inset 8 units from the bottom-right
			// corner; with d=2048 a unit is about 5.95 px, so about 238x119 inset by 47.6.
			canvas.drawBitmap(bm, null, new RectF(w-d*scale*40f-m, h-d*scale*20f-m , w-m,h-m), new Paint());
		}
		// Background blur bitmaps are freed only now, after every draw that used their shader.
		for(Bitmap b:cacheBitmaps){
			b.recycle();
		}
		cacheBitmaps.clear();
		//保存到文件
		FileOutputStream out = new FileOutputStream(p);
		// JPEG at quality 100; finally closes the stream even if compression throws.
		try {
			output.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} finally {
			out.close();
		}
		output.recycle();
		
        ProgressReporter.report(listener, 1.0f);
        return p.getAbsolutePath();
	}

	/**
	 * Returns the heap limit in bytes, computed only once; memoryClass is in megabytes, so 256
	 * gives 268435456.
	 */
	public int getMemoryBudget(){
		if(this.cacheSize>0)
			return this.cacheSize;
		Context app = PotoApplication.getAppContext();
		ActivityManager am = ((ActivityManager)app.getSystemService(Context.ACTIVITY_SERVICE));  
		boolean largeHeap = (app.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;  
		int memoryClass = am.getMemoryClass();  
		// Apps declaring largeHeap get the larger memory class.
		if (largeHeap && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {  
		    memoryClass = am.getLargeMemoryClass();  
		} 
		int cacheSize = 1024*1024 * memoryClass;  
		this.cacheSize = cacheSize;
		return cacheSize;
	}
	
	/**
	 * Returns the cached bitmap for a repeated file, else decodes with decodeSampled; only if that
	 * returns null does Picasso decode, scaled down to the canvas side over sqrt(pinCount+1), so
	 * 2048 with 3 pins gives 1024.
	 */
	private Bitmap loadScaled(float w, float h, File file){
		Bitmap result = null;
		boolean reload = true;
		if(file!=null && file.equals(cachedFile) && cachedBitmap!=null && !cachedBitmap.isRecycled()){
			reload = false;
			result = cachedBitmap;
		}else{
			// The key is updated before decoding, so a failed load leaves cachedBitmap null for
			// this file.
			cachedFile = file;
		}
		
		if(reload){
			result = decodeSampled(file);
			if(result==null){
				double ss_w = (double)w/((double)this.canvasWidth/Math.sqrt(pinCount)), ss_h = (double)h/((double)this.canvasHeight/Math.sqrt(pinCount));
				try {
					boolean ss = ss_w>ss_h;
					RequestCreator r = Picasso.with(PotoApplication.instance).load(file);
					if(ss){
						r.resize((int) (this.canvasWidth/Math.sqrt(pinCount+1)), 0);
					}else{
						r.resize(0, (int) (this.canvasHeight/Math.sqrt(pinCount+1)));
					}
					result = r.onlyScaleDown().get();
					cachedBitmap = result;
				} catch (IOException e) {
					// Debug builds turn a Picasso IO failure into a crash; release builds log it
					// and return null, so the pin is skipped.
					if(PotoApplication.isDebugMode()){
						throw new RuntimeException("rrr");
					}else
						e.printStackTrace();
					result = null;
					cachedBitmap = null;
				}	
			}else{
				cachedBitmap = result;
			}
		}
		return result;
	}
	
	/**
	 * Sets inSampleSize to the larger of two limits, one for memory and one for each pin's share
	 * of the canvas.
	 */
	private Bitmap decodeSampled(File file){
		int s = this.getMemoryBudget();
		// Above 200 MB only half the excess counts, so 512 MB gives 356 MB.
		int avaible = s>200*1024*1024?(s-200*1024*1024)/2+200*1024*1024:s;
		
		int[] size_arr = ImageSizes.getImageSize(file.getAbsolutePath());
		// Headroom factor: 3 pins give 6, or about 8.49 when more than 300 MB is available.
		float mem_scale = 3*(float)Math.sqrt(pinCount+1);
		if(avaible>300*1024*1024)
			mem_scale = (float)(3*Math.sqrt(pinCount+5));
		float expect_memory = size_arr[0]*size_arr[1]*4;
		float ratio = 1f;
		// Example: 4000x3000 needs 48,000,000 bytes, times 6 is 288e6; against 128 MB the ratio is
		// about 2.15, so inSampleSize is 3.
		if(expect_memory*mem_scale>avaible){
			ratio = expect_memory*mem_scale/(float)(avaible);
		}
	
		Bitmap result = null;
		//将文件解析成合适大小bitmap
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Config.ARGB_8888;
		if(ratio>=1){
			options.inSampleSize = (int) Math.ceil(ratio);
		}
		
		// Each pin's share of the canvas side; with pinCount 0 the division gives infinity, so
		// this limit never applies.
		double ss_w = (double)this.canvasWidth/Math.sqrt(pinCount), ss_h = (double)this.canvasHeight/Math.sqrt(pinCount);
		if(size_arr[0]>ss_w && size_arr[1]>ss_h){
			// The square root softens the cut: 4000x3000 on a 2048 canvas with 3 pins gives about
			// 1.59, hence 2, so the memory limit of 3 wins.
			double ratio0 = Math.sqrt(Math.min((size_arr[0]/ss_w), (size_arr[1]/ss_h)));
			options.inSampleSize = Math.max((int) Math.ceil(ratio0), options.inSampleSize);
		}
		result = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		// EXIF rotation is applied after decoding so the bitmap matches the photo's upright
		// orientation.
		int d = ExifUtils.getRotationDegree(file.toString());
		if(d>0)
			result = ExifUtils.rotateBitmap(d, result);
		
		return result;
	}
	
	public Bitmap loadBitmap(String imgPathPackageName, String filePath){
		Bitmap out = null;
		
		if(filePath.startsWith("file:///android_asset/")){
			out = EditorSaveParser.loadAssetBitmap(imgPathPackageName, filePath); 
		}else{
			if(filePath.startsWith("file://")){
				filePath = filePath.replace("file://", "");
			} 
			File f = new File(filePath);
			out = this.decodeSampled(f);
		}
	    return out;
	}
}
