/*
 * Reads string and drawable resources from a context, returning "" or null instead of throwing
 * when the context is null; the formatted variant passes formatArgs on to getString.
 */
package com.app.campus.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 辅助获得context.getResources()函数
 */
public class Qk {
	public static String getText (Context ctx, int id) {
        return ctx == null ? "" : ctx.getResources().getText(id).toString();
    }

    public static String getText (Context ctx, int id, Object... formatArgs) {
        return ctx == null ? "" : ctx.getResources().getString(id , formatArgs).toString();
    }

    public static Drawable getDrawable (Context ctx, int id) {
        return ctx == null ? null : ctx.getResources().getDrawable(id);
    }
}
