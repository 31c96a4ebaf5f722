package com.synonex;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's view: the engine renders into it on the GL thread
 */

public class cfView extends GLSurfaceView implements GLSurfaceView.Renderer
    {
    private int m_width = 0;
    private int m_height = 0;
    private long m_lastFrameTime = System.nanoTime();

//===========================================================================

public cfView (Context context)
    {
    super (context);
    setRenderer (this);
    }

//===========================================================================
// Renderer interface methods, called on the GL thread

@Override
public void onSurfaceCreated (GL10 gl, EGLConfig config)
    {
    }

//---------------------------------------------------------------------------
// keeps the size and hands it to the engine

@Override
public void onSurfaceChanged (GL10 gl, int width, int height)
    {
    m_width = width;
    m_height = height;
    cfEngine.init (width, height);
    }

//---------------------------------------------------------------------------
// steps the game by the seconds since the last frame, then renders it;
// the game is over when step returns false

@Override
public void onDrawFrame (GL10 gl)
    {
    long now = System.nanoTime();
    float time = (now - m_lastFrameTime) / 1000000000.0f;
    m_lastFrameTime = now;

    if (cfEngine.step (time))
        { cfEngine.render (m_width, m_height); }
    else
        { cfEngine.activity.finish(); }
    }

//===========================================================================
// hands each pointer that goes down, moves, goes up or is cancelled to the engine

@Override
public boolean onTouchEvent (MotionEvent event)
    {
    int index = event.getActionIndex();

    switch (event.getActionMasked())
        {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
            touch (event.getPointerId (index), event.getX (index), event.getY (index));
            break;

        case MotionEvent.ACTION_MOVE:
            for (int i = 0; i < event.getPointerCount(); ++i)
                { touch (event.getPointerId (i), event.getX (i), event.getY (i)); }
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
            release (event.getPointerId (index));
            break;

        case MotionEvent.ACTION_CANCEL:
            for (int i = 0; i < event.getPointerCount(); ++i)
                { release (event.getPointerId (i)); }
            break;
        }

    return true;
    }

//---------------------------------------------------------------------------
// queues a pointer's position for the engine

private void touch (final int id, final float x, final float y)
    {
    queueEvent (new Runnable()
        {
        public void run()
            { cfEngine.onTouch (id, x, y); }
        } );
    }

//---------------------------------------------------------------------------
// queues a pointer's release for the engine

private void release (final int id)
    {
    queueEvent (new Runnable()
        {
        public void run()
            { cfEngine.onTouchRelease (id); }
        } );
    }

//===========================================================================

    } // class cfView

//===========================================================================
