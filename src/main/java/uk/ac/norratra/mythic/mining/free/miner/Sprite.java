/*
 * Turns one drawable resource into an OpenGL ES 1.x texture and draws it. load decodes, uploads
 * and keeps the texture name, and draw then binds that name and draws the shared four-corner
 * strip. Both must run on the thread that owns the GL context, and a draw before any load binds
 * texture name 0.
 */
package uk.ac.norratra.mythic.mining.free.miner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A drawable resource as a GL texture, drawn as a unit square (0..1 on x and y, y down) at the
 * current matrix. load must run again for every new GL context.
 */
public class Sprite {

    /**
     * Corners in strip order: top left, top right, bottom left, bottom right. The texture uses the
     * same coordinates, so the bitmap's top row is drawn at y 0.
     */
    private static final FloatBuffer square = squareBuffer();

    private final int drawableId;

    private int texture;

    public Sprite(int drawableId) {
        this.drawableId = drawableId;
    }

    private static FloatBuffer squareBuffer() {
        float[] corners = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
        // Direct and in native order because GL reads the buffer outside the Java heap; 8 floats
        // of 4 bytes make 32 bytes. Rewinding to position 0 after the put lets GL read from the
        // first corner.
        FloatBuffer buffer = ByteBuffer.allocateDirect(corners.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(corners).position(0);
        return buffer;
    }

    public void load(GL10 gl, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Turns off density scaling so the texture keeps the image's own pixel size.
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId, options);
        int[] ids = new int[1];
        gl.glGenTextures(1, ids, 0);
        texture = ids[0];
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        // The pixels now live in the GL texture, so the bitmap's memory is freed at once.
        bitmap.recycle();
    }

    public void draw(GL10 gl) {
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, square);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, square);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        // The client states are turned off again so later drawing does not inherit these arrays.
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    }
}
