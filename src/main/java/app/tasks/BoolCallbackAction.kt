/*
 * Wraps a zero-argument callback whose kind decides what it does. Kind 0 passes the negated flag
 * to a target function. Kind 1 resumes a requester only when the flag is set. Any other kind
 * stores the flag on a state object and then fires that object's callback if it has one. Every
 * branch returns the same unit value.
 */
package app.tasks

import c.s_2

import kotlin.jvm.internal.Lambda

import q4.o_2

import s5.e0_2

class BoolCallbackAction : Lambda<Any?>, e5.a_2 {
    @JvmField
    val kind: Int
    @JvmField
    val target: Any?
    @JvmField
    val value: Boolean

    constructor(kind: Int, target: Any?, value: Boolean) : super(0) {
        this.kind = kind
        this.target = target
        this.value = value
    }

    /**
     * Fixes kind at 1, so invoke takes the requester-resume branch; when value is false that
     * branch does nothing.
     */
    constructor(value: Boolean, target: e0.d_2?) : super(0) {
        this.kind = 1
        this.value = value
        this.target = target
    }

    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                (target as e5.c_2).invoke(!value)
                return o_2.a
            }
            1 -> {
                if (value) {
                    val t = target as e0.d_2
                    val requester = t.i()
                    if (requester != null) {
                        (requester as e0_2).c(o_2.a)
                    }
                }
                return o_2.a
            }
            else -> {
                val state: s_2 = target as d.d_2
                state.a = value
                val callback = state.c
                if (callback != null) {
                    (callback as e5.a_2).invoke()
                }
                return o_2.a
            }
        }
    }
}
