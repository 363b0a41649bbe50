/*
 * Two-argument invoke that passes one captured object and a flags int to one of four recompose
 * functions. The captured object is cast per variant: the profile type for 0, a_2 for 1, e_2 for
 * 2, and f_2 for any other value. A mismatched capture fails only at invoke time with
 * ClassCastException.
 */
package com.quanolin.app;

import e5.a_2;
import e5.e_2;
import e5.f_2;
import l0.l_2;

public final class ProfileActionLambda implements e_2 {

    public final int variant;
    public final Object captured;
    public final int flags;

    public ProfileActionLambda(int flags, int variant, Object captured) {
        this.variant = variant;
        this.captured = captured;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object o, Object o2) {
        switch (this.variant) {
            case 0: {
                return AccountUiKt.recomposeProfileCard((XueqiuProfile)this.captured, this.flags, (l_2)o, (Integer)o2);
            }
            case 1: {
                return AccountUiKt.recomposeAccountActionEntry((a_2)this.captured, this.flags, (l_2)o, (Integer)o2);
            }
            case 2: {
                return AppUtilityUiKt.renderFloatingNavigationBar((e_2)this.captured, this.flags, (l_2)o, (Integer)o2);
            }
        }
        return UnifiedComponentsUiKt.recomposeAppBottomActionBar((f_2)this.captured, this.flags, (l_2)o, (Integer)o2);
    }
}
