/*
 * The constructor picks an RGBA8888 ES 2 config, then creates the context and a window surface on
 * that config for the Surface. It compiles the copy program while that context is current and puts
 * the caller's EGL state back. Each updateFrameTexture call binds the given texture to unit 0 and
 * draws a full-screen strip, then swaps. destroy releases the surface and context. If setup
 * failed, or after destroy, updateFrameTexture does nothing because program is 0 or no surface
 * exists.
 */
package jaldalix.optional.cloudgame;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a GL texture of the game into a Surface. It is built, used and destroyed on the game's GL
 * thread: its EGL context shares objects with the game's current context, so the game's texture
 * ids are valid in it, and the game's context is made current again after each frame.
 */
public class RenderingObject {
    /**
     * Passes each position through unchanged and hands the texture coordinate to the fragment
     * shader, which samples uTexture at it.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\nattribute vec2 aTexCoord;\nvarying vec2 vTexCoord;\n"
                    + "void main() {\n  gl_Position = aPosition;\n  vTexCoord = aTexCoord;\n}\n";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\nvarying vec2 vTexCoord;\nuniform sampler2D uTexture;\n"
                    + "void main() {\n  gl_FragColor = texture2D(uTexture, vTexCoord);\n}\n";
    /** x, y, u, v of a full-screen strip. */
    private static final float[] QUAD = {
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f,
    };

    /**
     * glVertexAttribPointer with a Buffer needs direct memory in native order: 16 floats at 4
     * bytes each make 64 bytes.
     */
    private final FloatBuffer quad = ByteBuffer.allocateDirect(QUAD.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer().put(QUAD);
    private EGLDisplay display;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLSurface windowSurface = EGL14.EGL_NO_SURFACE;
    private int program;
    private int positionLocation;
    private int texCoordLocation;
    private int textureLocation;

    public RenderingObject(Surface surface) {
        // put left the position at the end, so it is rewound before the buffer is first read.
        quad.position(0);
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        int[] configAttributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE};
        // Asks for at most one config; with none matching, the object stays unusable and no EGL
        // state was changed.
        if (!EGL14.eglChooseConfig(display, configAttributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            return;
        }
        int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        // The share argument is whatever context is current now; if none is current, nothing is
        // shared and the game's texture ids do not name its textures here.
        context = EGL14.eglCreateContext(display, configs[0], EGL14.eglGetCurrentContext(), contextAttributes, 0);
        windowSurface = EGL14.eglCreateWindowSurface(display, configs[0], surface, new int[]{EGL14.EGL_NONE}, 0);
        // Captured before this context is made current, so restore returns to the caller's state
        // and not to this object's.
        Saved saved = new Saved();
        if (EGL14.eglMakeCurrent(display, windowSurface, windowSurface, context)) {
            program = createProgram();
            // Looked up by the names used in the shader sources; a name that is not found yields
            // -1.
            positionLocation = GLES20.glGetAttribLocation(program, "aPosition");
            texCoordLocation = GLES20.glGetAttribLocation(program, "aTexCoord");
            textureLocation = GLES20.glGetUniformLocation(program, "uTexture");
        }
        saved.restore();
    }

    /** Draws the texture into the surface and shows it. */
    public void updateFrameTexture(int textureId) {
        // Skips drawing when setup failed or after destroy.
        if (windowSurface == null || windowSurface == EGL14.EGL_NO_SURFACE || program == 0) {
            return;
        }
        Saved saved = new Saved();
        if (EGL14.eglMakeCurrent(display, windowSurface, windowSurface, context)) {
            GLES20.glUseProgram(program);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            // Sampler value 0 matches the GL_TEXTURE0 unit the texture was bound to.
            GLES20.glUniform1i(textureLocation, 0);
            quad.position(0);
            // A stride of 16 bytes is one vertex of 4 floats; position reads floats 0 and 1 of
            // each vertex.
            GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 16, quad);
            GLES20.glEnableVertexAttribArray(positionLocation);
            // Offsetting by 2 floats makes texture coordinates read u and v; for the second vertex
            // that gives x=1, y=-1 and u=1, v=0.
            quad.position(2);
            GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 16, quad);
            GLES20.glEnableVertexAttribArray(texCoordLocation);
            // Four vertices as a strip form two triangles that cover the whole clip space.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            // Runs while this surface is still current, before the game's state is put back.
            EGL14.eglSwapBuffers(display, windowSurface);
        }
        saved.restore();
    }

    public void destroy() {
        if (display == null) {
            return;
        }
        if (windowSurface != null && windowSurface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(display, windowSurface);
        }
        if (context != null && context != EGL14.EGL_NO_CONTEXT) {
            EGL14.eglDestroyContext(display, context);
        }
        // Reset so a second destroy releases nothing, and so later updateFrameTexture calls return
        // at once.
        windowSurface = EGL14.EGL_NO_SURFACE;
        context = EGL14.EGL_NO_CONTEXT;
        program = 0;
    }

    /**
     * Runs on whatever context is current; the constructor calls it only after making this
     * object's context current.
     */
    private static int createProgram() {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        return program;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /** The game's EGL state, put back after drawing. */
    private static final class Saved {
        /**
         * All four values are read when a Saved is created, just before this object takes over the
         * thread.
         */
        private final EGLDisplay display = EGL14.eglGetCurrentDisplay();
        private final EGLContext context = EGL14.eglGetCurrentContext();
        private final EGLSurface draw = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        private final EGLSurface read = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);

        void restore() {
            // If nothing was current at capture, display is EGL_NO_DISPLAY, so nothing is restored
            // and this object's context stays current.
            if (display != null && display != EGL14.EGL_NO_DISPLAY) {
                EGL14.eglMakeCurrent(display, draw, read, context);
            }
        }
    }
}
