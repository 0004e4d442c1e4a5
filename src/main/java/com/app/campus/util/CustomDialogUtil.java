/*
 * Builds and shows NiftyDialogBuilder dialogs with a shared message color and animation duration.
 * Each method returns null without showing anything when the context is null. Otherwise it sets
 * title, message, effect, two buttons and outside-touch cancel, shows the dialog and returns the
 * builder. Button handlers run the caller's callback and then dismiss the dialog. The three
 * methods differ in button texts, effect choice and whether a custom view replaces the message.
 */
package com.app.campus.util;

import android.content.Context;
import android.view.View;

import com.app.campus.callback.DialogCallBack;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;

/**
 * 自定义Dialog
 */
public class CustomDialogUtil {
    public static final String COLOR_STRING = "#595757";
    /**
     * Passed to withDuration for every dialog built here.
     */
    public static final int DURATION = 500;

    /**
     * 自定义弹出框-有按钮
     *
     * @param ctx
     * @param title
     * @param msg
     * @param isCancelable
     * @param callback
     * @return
     */
    public static NiftyDialogBuilder showDialogWithButtons(Context ctx, String title,
                                                           String msg, boolean isCancelable, final DialogCallBack callback,
                                                           final DialogCallBack callbackCancel, String okButtonText,
                                                           String cancelButtonText) {
        // Final so the click listeners can capture it and dismiss the dialog they belong to.
        final NiftyDialogBuilder dialogBuilder;
        // A null context yields no dialog and a null return, so callers must check the result
        // before using it.
        if (null != ctx) {
            // This variant always uses the Slidetop effect; only showDialog lets the caller
            // choose.
            Effectstype effectType = Effectstype.Slidetop;

            dialogBuilder = NiftyDialogBuilder.getInstance(ctx);
            dialogBuilder.withTitle(title).withMessage(msg)
                    .withMessageColor(COLOR_STRING).withDuration(DURATION)
                    .withEffect(effectType).withButton1Text(okButtonText)
                    .withButton2Text(cancelButtonText)
                    .isCancelableOnTouchOutside(isCancelable)
                    .setButton1Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (callback != null) {
                                callback.call();
                            }

                            // Dismissal comes after the callback, so the callback runs while the
                            // dialog is still showing.
                            dialogBuilder.dismiss();
                        }
                    }).setButton2Click(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cancel button has its own optional callback here, unlike the other two
                    // methods, where cancel only dismisses.
                    if (callbackCancel != null) {
                        callbackCancel.call();
                    }
                    dialogBuilder.dismiss();
                }
            }).show();
        } else {
            dialogBuilder = null;
        }

        return dialogBuilder;
    }

    /**
     * 自定义弹出框
     *
     * @param ctx
     * @param title
     * @param msg
     * @param isCancelable
     * @param callback
     * @return
     */
    public static NiftyDialogBuilder showDialog(Context ctx, String title,
                                                String msg, boolean isCancelable, final DialogCallBack callback,
                                                Effectstype effect) {
        final NiftyDialogBuilder dialogBuilder;
        if (null != ctx) {
            Effectstype effectType = effect;
            // A null effect falls back to Slidetop.
            if (null == effectType) {
                effectType = Effectstype.Slidetop;
            }
            dialogBuilder = NiftyDialogBuilder.getInstance(ctx);
            // Button labels are fixed here to 确定 and 取消, that is OK and Cancel.
            dialogBuilder.withTitle(title).withMessage(msg)
                    .withMessageColor(COLOR_STRING).withDuration(DURATION)
                    .withEffect(effectType).withButton1Text("确定")
                    .withButton2Text("取消")
                    .isCancelableOnTouchOutside(isCancelable)
                    .setButton1Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Unlike the other methods, the OK handler calls callback without a
                            // null check, so callers must pass one.
                            callback.call();
                            dialogBuilder.dismiss();
                        }
                    }).setButton2Click(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only dismisses; no callback is run.
                    dialogBuilder.dismiss();
                }
            }).show();
        } else {
            dialogBuilder = null;
        }

        return dialogBuilder;

    }

    /**
     * 自定义弹出框，里面带View
     *
     * @param ctx
     * @param title
     * @param msg
     * @param isCancelable
     * @param callback
     * @return
     */
    public static NiftyDialogBuilder showDialogWithCustom(Context ctx,
                                                          String title, String msg, boolean isCancelable,
                                                          final DialogCallBack callback, View customView) {
        final NiftyDialogBuilder dialogBuilder;
        if (null != ctx) {
            // No effect is chosen here: null is passed to withEffect, without the Slidetop
            // fallback used in showDialog.
            Effectstype effectType = null;
            dialogBuilder = NiftyDialogBuilder.getInstance(ctx);
            // The message is hidden (a null message hides its panel), so the custom view takes its
            // place; msg is not shown.
            dialogBuilder.withTitle(title).withMessage(null)
                    .withMessageColor(COLOR_STRING).withDuration(DURATION)
                    .withEffect(effectType).withButton1Text("确定")
                    .withButton2Text("取消")
                    .isCancelableOnTouchOutside(isCancelable)
                    .setCustomView(customView, ctx)
                    .setButton1Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The callback is optional; the dialog closes either way.
                            if (callback != null) {
                                callback.call();
                            }

                            dialogBuilder.dismiss();
                        }
                    }).setButton2Click(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogBuilder.dismiss();
                }
            }).show();
        } else {
            dialogBuilder = null;
        }

        return dialogBuilder;

    }
}
