/*
 * Turns a photo plus text stickers into a new JPEG in the album, with a corner watermark, and
 * returns the file's path. Callers pack the source file, stickers, ratio, texture coordinates and
 * grading values into a Bundle with buildArguments, and exportPin reads them back from the Intent
 * extras under the same keys. A positive ratio sends the photo through an offscreen OpenGL tone
 * pass in renderTransformed first. drawSticker then lays out each sticker as a StickerEditText and
 * draws it onto the bitmap.
 */
package com.LorreLio.potobase.service;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import cn.beltevo.slamtexture.frames.GlUtils;
import cn.beltevo.slamtexture.frames.TextureTransform;
import cn.beltevo.slamtexture.egl.EglCore;
import cn.beltevo.slamtexture.waaaaahhh.entity.BitmapFrameTexture;
import cn.beltevo.slamtexture.waaaaahhh.entity.FrameTexture;
import cn.beltevo.slamtexture.waaaaahhh.program.ToneFilter;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.entity.TextStickerEntity;
import com.LorreLio.potobase.utils.AppUtils;
import com.LorreLio.potobase.utils.cache.PhotoFileManager;
import com.LorreLio.potobase.utils.ViewStyleHelper;
import com.LorreLio.potobase.widget.stickertext.StickerEditText;
import com.LorreLio.potobase.widget.stickertext.StickerParent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLSurface;

public class StickerOverlayExporter implements PinExporter {
  public static final String SAVE_TEXT_OVERLAY_ACTION = AppUtils.getPackageName(PotoApplication.getInstance()) + ".savetextoverlay";


  /**
   * A null bundle gets a new one, so these keys can also be added to an existing argument set. The
   * stickers are copied into an ArrayList because putSerializable needs a Serializable list. The
   * texture coordinates are flipped here, once, before renderTransformed receives them.
   */
  public static Bundle buildArguments(Bundle bundle, File inputFile, List<TextStickerEntity> entities, float ratio, float[] pointArray, float[] gradingParams) {
    Bundle result;
    if (bundle == null) {
      result = new Bundle();
    } else {
      result = bundle;
    }
    result.putSerializable("inputfile", inputFile);
    ArrayList<TextStickerEntity> list = new ArrayList<>();
    list.addAll(entities);
    result.putSerializable("stickers", list);
    result.putSerializable("ratio", ratio);
    result.putFloatArray("pointarray", GlUtils.flipTextureCoords(pointArray));
    result.putFloatArray("adjust", gradingParams);
    return result;

  }

  /**
   * Progress goes 0, then 0.01, then 0.79 split evenly over the stickers, then 1 after the write;
   * with four stickers each adds 0.1975, reaching 0.80. If no overlay bitmap is produced, a
   * non-debug build returns an empty path and a debug build throws.
   */
  @Override
  public String exportPin(Intent o, ProgressListener listener) throws Exception {
    ProgressReporter.report(listener, 0f);
    String resultFile = "";
    Bundle data = o.getExtras();
    File inputFile = (File) data.getSerializable("inputfile");
    List<TextStickerEntity> entities = (ArrayList<TextStickerEntity>) data.getSerializable("stickers");

    File outputFile = PhotoFileManager.getInstance().getAlbumFile("editor" + System.currentTimeMillis() + ".jpg");
    ProgressReporter.report(listener, 0.01f);

    FileInputStream fileInputStream = new FileInputStream(inputFile);
    Bitmap bitmap;
    try {
      bitmap = BitmapFactory.decodeStream(fileInputStream);
    } finally {
      fileInputStream.close();
    }
    Bitmap overlayBitmap = null;

    float ratio = data.getFloat("ratio", -1f);
    // A ratio that is not positive skips the GPU pass, and that includes the -1 default when the
    // key is absent. The copy is made mutable because a Canvas can only draw into a mutable
    // bitmap.
    if (ratio > 0f) {
      overlayBitmap = renderTransformed(bitmap, ratio, data.getFloatArray("pointarray"), data.getFloatArray("adjust"));
    } else {
      overlayBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
    if (null != overlayBitmap) {
      bitmap.recycle();

      Canvas canvas = new Canvas(overlayBitmap);
      int width = canvas.getWidth();
      int height = canvas.getHeight();
      int size = Math.min(width, height);

      float step = 0.79f / entities.size();
      float progress = 0.01f;
      for (TextStickerEntity entity : entities) {
        drawSticker(canvas, entity);
        progress += step;
        ProgressReporter.report(listener, progress);
      }
      if (!data.getBoolean("aha", false)) {
        Bitmap bitmap1 = ResourceUtils.getBitmap2(R.drawable.edit_watermark);
        if(PotoApplication.isDebug()){
          bitmap1.toString();
        }
        // The margin and the watermark box are fractions of the shorter side. For a 1000-pixel
        // shorter side the margin is about 23.3 px and the box about 116.3 by 58.1 px, inset from
        // the bottom-right corner.
        float margin = 0.0029069767f * size * 8f;
        canvas.drawBitmap(bitmap1, null, new RectF(width - size * 0.0029069767f * 40f - margin, height - size * 0.0029069767f * 20f - margin, width - margin, height - margin), new Paint());
      }
      FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
      try {
        // The descriptor is synced before close so the JPEG bytes reach storage before the path is
        // returned.
        overlayBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
        fileOutputStream.getFD().sync();
      } finally {
        fileOutputStream.close();
      }
      overlayBitmap.recycle();
      ProgressReporter.report(listener, 1f);
      resultFile = outputFile.getAbsolutePath();
    } else {
      if (PotoApplication.isDebug()) {
        throw new RuntimeException("glDraw return null");
      }
    }
    return resultFile;
  }


  /**
   * Creates its own EGL context and pbuffer, so the caller needs no GL setup. The context must be
   * current before any filter or texture is created, and the pixels must be read before the
   * releases below. The output takes the size of the computeFitRect rectangle, which can differ
   * from the source size.
   */
  private Bitmap renderTransformed(Bitmap src, float ratio, float[] vertices, float[] adjusts) {
    float[] coords = TextureTransform.computeFitRect(ratio, src.getWidth(), src.getHeight());
    int vpW = Math.round(coords[2] - coords[0]);
    int vpH = Math.round(coords[3] - coords[1]);
    EglCore eglCore = new EglCore(EGL10.EGL_NO_CONTEXT, 2);
    EGLSurface surface = eglCore.createPbufferSurface(vpW, vpH);
    eglCore.makeCurrent(surface);
    //render
    ToneFilter mToneFilter = new ToneFilter();
    mToneFilter.init();
    FrameTexture mFrameTexture = FrameTexture.newInstance(vpW, vpH);
    mFrameTexture.glInit();

    BitmapFrameTexture bitmapFrameTexture = BitmapFrameTexture.newInstance(src, null, false, true);
    bitmapFrameTexture.glInit();

    mToneFilter.draw(mFrameTexture.getFrameBufferId(), bitmapFrameTexture.getTextureId(), adjusts, vpW, vpH, mFrameTexture.getViewPort()
      , GlUtils.toFloatBuffer(GlUtils.VERTEX_COORDS_FLIPPED), GlUtils.toFloatBuffer(vertices));


    //read
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameTexture.getFrameBufferId());
    IntBuffer intBuffer = IntBuffer.allocate(vpW * vpH);
    GLES20.glReadPixels(0, 0, vpW, vpH, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, intBuffer);

    mFrameTexture.glRelease();
    bitmapFrameTexture.glRelease();
    mToneFilter.release();
    eglCore.destroySurface(surface);
    eglCore.release();


    Bitmap bitmap = Bitmap.createBitmap(vpW, vpH, Bitmap.Config.ARGB_8888);

    bitmap.copyPixelsFromBuffer(intBuffer);
    return bitmap;
  }

  /**
   * Each call builds a fresh StickerEditText that is attached to no window, measures it, lays it
   * out centred, then moves and rotates it with a matrix inside an alpha layer. A null entity
   * draws nothing.
   */
  public static void drawSticker(Canvas canvas, TextStickerEntity entity) {
    if (entity == null) return;

    final int w = canvas.getWidth();
    final int h = canvas.getHeight();
    StickerEditText stickerEditText = new StickerEditText(PotoApplication.getAppContext());
    stickerEditText.setStickerParent(new StickerParent() {
      // Ties the sticker's sizing to the canvas width, so stickers scale with the output image.
      @Override
      public int getSize() {
        return w;
      }
    });

    stickerEditText.setSelectAllOnFocus(false);
    stickerEditText.setScale(entity.getScale());
    stickerEditText.setText(entity.getText());
    stickerEditText.setGravity(entity.getGravity());
    stickerEditText.setShadow_distance_scale(entity.getShadow_distance_scale());
    stickerEditText.setLetterSpace(entity.getLetterSpacing());
    stickerEditText.setVerticalSpacing(entity.getVerticalSpacing());
    stickerEditText.setBold(entity.isBold());
    stickerEditText.setTransform(entity.getTransform());
    stickerEditText.setFontDir(entity.getFontDir());
    stickerEditText.setAlpha(entity.getAlpha());
    stickerEditText.setTextColor(entity.getColor());
    // The cap is half the text size plus the width ratio times the canvas width; a ratio of 0.5 on
    // a 1000-pixel canvas allows 500 px plus that half size.
    stickerEditText.setMaxWidth(ViewStyleHelper.getHalfTextSize(stickerEditText) + (int) (w * entity.getWidthRatio()));
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      stickerEditText.setBackground(null);
    } else {
      stickerEditText.setBackgroundDrawable(null);
    }
    // UNSPECIFIED on both axes lets the text take its natural size, limited only by the maximum
    // width set above.
    stickerEditText.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    final int sw = stickerEditText.getMeasuredWidth();
    final int sh = stickerEditText.getMeasuredHeight();
    stickerEditText.layout(w / 2 - sw / 2, h / 2 - sh / 2, w / 2 + sw / 2, h / 2 + sh / 2);
    Matrix matrix = new Matrix();
    // Positions are offsets from the centre, as fractions of the canvas size: with w=1000 and
    // positionX=0.1, x=600. The translation puts the sticker's centre at (x, y), and the rotation
    // turns it about that same point.
    final float x = w * entity.getPositionX() + w / 2;
    final float y = h * entity.getPositionY() + h / 2;
    matrix.postTranslate(x - sw / 2, y - sh / 2);
    matrix.postRotate(entity.getRotate(), x, y);
    // The layer applies the entity alpha (0.5 gives 128). restore() composites the layer and also
    // drops the matrix set next; setMatrix replaces the canvas transform rather than adding to it.
    canvas.saveLayerAlpha(0, 0, w, h, Math.round(255 * entity.getAlpha()), Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
      | Canvas.CLIP_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG | Canvas.MATRIX_SAVE_FLAG);
    canvas.setMatrix(matrix);
    stickerEditText.draw(canvas); // Draw the Text
    canvas.restore();
  }

}
