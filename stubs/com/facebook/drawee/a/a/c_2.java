/*
 * Stand-in for the image library's controller builder, under the name that ForumAccountFragment calls; written from
 * its calls.
 */
package com.facebook.drawee.a.a;

import com.facebook.imagepipeline.l.b_2;

public final class c_2
{

    private b_2 request;

    public c_2 a(b_2 request)
    {
        this.request = request;
        return this;
    }

    /** Whether animated images play by themselves; the stand-in shows still images only. */
    public c_2 a(boolean autoPlayAnimations)
    {
        return this;
    }

    /** The controller that the view shows now; the stand-in builds a new one all the same. */
    public c_2 a(Controller oldController)
    {
        return this;
    }

    public Controller c()
    {
        return new Controller(request);
    }

    /** What a view shows: one request. */
    public static final class Controller
    {
        public final b_2 request;

        Controller(b_2 request)
        {
            this.request = request;
        }
    }
}
