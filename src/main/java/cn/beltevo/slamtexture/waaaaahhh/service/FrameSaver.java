/*
 * Renders a saved edit offscreen and writes it as a JPEG. packArguments stores the input and
 * output files, a size flag and a copy of a stage's events in a Bundle; saveFromIntent unpacks
 * them into fields, sizes a FreedomRender from the input image via computeSize, replays the events
 * into an EGL pbuffer, reads the pixels into a Bitmap and writes the file.
 */
package cn.beltevo.slamtexture.waaaaahhh.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Bundle;

import cn.beltevo.slamtexture.frames.BitmapFileLoader;
import cn.beltevo.slamtexture.frames.FilterSource;
import cn.beltevo.slamtexture.frames.ImageSource;
import cn.beltevo.slamtexture.frames.TimestampedLabel;
import cn.beltevo.slamtexture.egl.EglCore;
import cn.beltevo.slamtexture.waaaaahhh.event.GlQueneEvent;
import cn.beltevo.slamtexture.waaaaahhh.pipeline.RenderStage;
import cn.beltevo.slamtexture.waaaaahhh.pipeline.state.FreedomRender;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.IntBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLSurface;

public class FrameSaver {

    private TimestampedLabel log = new TimestampedLabel("saveparser");

    private File inputFile;
    private File outputFile;
    private boolean large;

    private Context context;

    private ArrayList<GlQueneEvent> events;
    private ImageSource source;
    private FilterSource options;


    public interface SaveListener{
    }

    /**
     * Adds to extras, or a new Bundle when it is null; both files are required. The events are
     * copied into an ArrayList because putParcelableArrayList takes that type.
     */
    public static Bundle packArguments(Bundle extras, boolean isLarge, File in, File out, RenderStage event) {
        if (extras == null) {
            extras = new Bundle();
        }
        if (in == null) {
            throw new RuntimeException("int can not be null");
        }
        if (out == null) {
            throw new RuntimeException("out can not be null");
        }

        extras.putBoolean("islarge", isLarge);

        extras.putSerializable("input_file",in);
        extras.putSerializable("output_file",out);

        ArrayList<GlQueneEvent> arrayList = new ArrayList<>();
        arrayList.addAll(event.getEvents());
        extras.putParcelableArrayList("freedon_events", arrayList);

        return extras;
    }

    public FrameSaver(Context context, ImageSource source, FilterSource options) {
        this.context = context;
        this.source = source;
        this.options = options;
    }

    public void unpackArguments(Bundle bundle) {
        inputFile = (File) bundle.getSerializable("input_file");
        outputFile = (File) bundle.getSerializable("output_file");
        events = bundle.getParcelableArrayList("freedon_events");
        large = bundle.getBoolean("islarge");
    }

    /**
     * Returns an empty string for an intent without extras, else the output path; failures
     * propagate after the finally blocks stop the render, close the stream and release EGL.
     */
    public String saveFromIntent(Intent intent, SaveListener saveListener) throws Exception {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return "";
        }
        unpackArguments(bundle);
        //1. render
        FreedomRender render = new FreedomRender(source, options);
        render.setBgFile(inputFile, null);
        //2. size
        float[] m = new float[2];
        // m first receives the input's width and height, then computeSize overwrites it with the
        // target size, rounded to whole pixels below.
        BitmapFileLoader.getImageSize(m,inputFile.getAbsolutePath());
        computeSize(large,m,m[0],m[1]);
        int mw = Math.round(m[0]);
        int mh = Math.round(m[1]);
        render.setSize(mw, mh);
        //3. event
        render.addEvents(events);
        // glrender
        EglCore eglCore = new EglCore(EGL10.EGL_NO_CONTEXT, 2);
        EGLSurface eglSurface = null;
        try {
            // A pbuffer of the output size is a surface without a window; it must be current
            // before the draw and glReadPixels, which act on the current context.
            eglSurface = eglCore.createPbufferSurface(mw, mh);
            eglCore.makeCurrent(eglSurface);
            render.start();
            IntBuffer buffer;
            try {
                render.drawEvents(true);
                // One int per pixel, as RGBA with unsigned bytes is 4 bytes per pixel, matching
                // ARGB_8888 in the bitmap below.
                buffer = IntBuffer.allocate(mw * mh);
                GLES20.glReadPixels(0, 0, mw, mh, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
            } finally {
                render.stop();
            }
            //6. save
            Bitmap bitmap = Bitmap.createBitmap(mw, mh, Bitmap.Config.ARGB_8888);


            bitmap.copyPixelsFromBuffer(buffer);

            FileOutputStream out = null;
            try {
                try {
                    out = new FileOutputStream(outputFile);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
                // 100 is the highest JPEG quality; the stream closes in finally even if compress
                // or flush throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } finally {
                if (out != null) out.close();
            }
            bitmap.recycle();
        } finally {
            if (eglSurface != null) eglCore.destroySurface(eglSurface);
            eglCore.release();
        }
        return outputFile.getAbsolutePath();
    }

    // Fits the output size to the side limit; very wide or tall images are fitted to the area limit instead.
    public static final float[] computeSize(boolean large,float[] fout, float iw, float ih){
        // Only the ratio matters, so small inputs are scaled up too. With large=false, 4000x3000
        // (ratio 1.33) gives 2048 by 1536; 8000x2000 (ratio 4) gives sqrt(1960000*4)=2800 by
        // sqrt(1960000/4)=700. A ratio of exactly 1 gives a square at the side limit.
        float originRatio = iw / ih;
        float width, height;

        int maxLarge=3072;
        final int maxLargeArea = 2048 * 2048;
        final int maxLittle=2048;
        final int maxLittleArea = 1400 * 1400;

        int maxSide = large ? maxLarge : maxLittle;

        //   较宽
        if (originRatio > 3.0f || originRatio < 1.0f / 3.0f) {
            float area = large?maxLargeArea:maxLittleArea;
            float max_w = (float) Math.sqrt(area * originRatio);
            float max_h = (float) Math.sqrt(area / originRatio);

            width = max_w;
            height = max_h;
        } else if (originRatio > 1.0f) {
            width = maxSide;
            height = width / originRatio;
        } else {
            height = maxSide;
            width = height * originRatio;
        }

        // A null fout gets a fresh array that callers only see through the return value.
        if (fout ==null) fout=new float[2];

        fout[0]= width;
        fout[1] = height;
        return fout;
    }
}
