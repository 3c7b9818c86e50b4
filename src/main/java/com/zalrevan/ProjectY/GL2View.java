/*
 * Supplies the game's drawing surface: a GLSurfaceView with an OpenGL ES 2 context and a renderer
 * whose callbacks all do nothing, while setAct stores the owning ProjectY activity.
 */
package com.zalrevan.ProjectY;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's OpenGL ES 2 surface. The frames are drawn by the native game; this view only asks for
 * an ES 2 context and sets a renderer, without which GLSurfaceView.onResume/onPause fail.
 */
public class GL2View extends GLSurfaceView
{
    ProjectY mAct;

    public GL2View(Context context)
    {
        super(context);
        // Must come before setRenderer, since GLSurfaceView throws if the client version is set
        // once its GL thread exists.
        setEGLContextClientVersion(2);
        setRenderer(new Renderer()
        {
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {}
            public void onSurfaceChanged(GL10 gl, int width, int height) {}
            public void onDrawFrame(GL10 gl) {}
        });
    }

    public void setAct(ProjectY act)
    {
        mAct = act;
    }
}
