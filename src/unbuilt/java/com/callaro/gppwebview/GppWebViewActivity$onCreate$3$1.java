/*
 * A no-argument function whose invoke does nothing and returns Unit; INSTANCE holds one shared
 * object, so no new instance is needed per use.
 */
package com.callaro.gppwebview;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class GppWebViewActivity$onCreate$3$1 extends Lambda implements
    Function0<Unit> {

    public static final GppWebViewActivity$onCreate$3$1 INSTANCE = new GppWebViewActivity$onCreate$3$1();

    GppWebViewActivity$onCreate$3$1() {
        super(0);
    }

    @Override
    public Unit invoke() {
        invoke_2();
        return Unit.INSTANCE;
    }

    public final void invoke_2() {
    }
}
