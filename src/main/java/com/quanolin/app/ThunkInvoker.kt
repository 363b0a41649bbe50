/*
 * Wraps one of nine actions as a zero-argument function. Each constructor stores a mode plus up to
 * four captured values, and invoke() dispatches on mode, casting the fields back to the types that
 * action needs. Modes 6, 7 and 8 get dedicated constructors that fix the mode and arrange the
 * arguments into the shared fields.
 */
package com.quanolin.app

import android.content.Context
import java.io.Serializable

/** Shared zero-argument callback; [mode] selects which captured action runs. */
class ThunkInvoker(
    @JvmField val mode: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val state: l0.b1_2,
) : () -> Any? {

    /**
     * Same fields as the primary constructor with mode given last; second must be Serializable.
     */
    constructor(
        first: Any?,
        second: Serializable,
        third: Any?,
        state: l0.b1_2,
        mode: Int,
    ) : this(mode, first, second, third, state)

    /**
     * Fixes mode 8, which reaches the else branch; invoke() passes the values back in this
     * parameter order.
     */
    constructor(
        symbol: String,
        evaluation: Function1<*, *>,
        alerts: l0.b1_2,
        interrogation: l0.b1_2,
    ) : this(8, symbol, interrogation, evaluation, alerts)

    /**
     * Mode 6 stores default in first and clearToken in state, and branch 6 restores this order.
     */
    constructor(
        clearToken: l0.b1_2,
        clearEmail: l0.b1_2,
        clearPassword: l0.b1_2,
        default: l0.b1_2,
    ) : this(6, default, clearEmail, clearPassword, clearToken)

    constructor(
        navController: z3.d0_2,
        next: Screen,
        fromState: l0.b1_2,
        alertLookup: Screen,
    ) : this(7, navController, next, alertLookup, fromState)

    override fun invoke(): Any? {
        // Each cast assumes the field types match the mode chosen at construction, and a mismatch
        // throws ClassCastException; any mode outside 0..7 falls to the else branch.
        return when (mode) {
            0 -> AppSettingsScreenStep3.approveOpsLogin(
                first as e5.e_2,
                state,
                second as l0.b1_2,
                third as l0.b1_2,
            )
            1 -> MainActivityQuoteListener.onQuoteBatchReady(
                first as p5.a0_2,
                second as kotlin.jvm.internal.v_2,
                third as ArrayList<*>,
                state,
            )
            2 -> AppNavigationActions.openNotifications(
                first as Context,
                state,
                second as z3.d0_2,
                third as Screen,
            )
            3 -> StockAlertDialogSave.handleSave(
                first as e5.f_2,
                state,
                second as l0.b1_2,
                third as l0.z0_2,
            )
            4 -> BatchStockAlertHandler.saveAlert(
                first as Double?,
                second as Int?,
                third as e5.f_2,
                state,
            )
            5 -> onAccountAction(
                first as e5.f_2,
                state,
                second as l0.b1_2,
                third as l0.b1_2,
            )
            6 -> applyAccountState(
                state,
                second as l0.b1_2,
                third as l0.b1_2,
                first as l0.b1_2,
            )
            7 -> navigateWithTabState(
                first as z3.d0_2,
                second as Screen,
                state,
                third as Screen,
            )
            else -> updateWatchlistSymbol(
                first as String,
                third as Function1<*, *>,
                state,
                second as l0.b1_2,
            )
        }
    }
}
