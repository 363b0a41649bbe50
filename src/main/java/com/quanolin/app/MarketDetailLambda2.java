/*
 * Replays captured arguments into either a cube section or a research input field on a
 * two-argument invoke. The repository and callback fields are typed Object because each variant
 * stores different kinds of values in them.
 */
package com.quanolin.app;

import e5.c_2;
import e5.e_2;
import l0.l_2;
import x0.p_2;

public final class MarketDetailLambda2 implements e_2 {

    public final int variant;
    public final String first;
    public final String second;
    public final Object repository;
    public final p_2 modifier;
    public final Object callback;
    public final int flags;
    public final int flagsNext;

    /**
     * Variant 1: repository holds the c_2 onChange and callback holds a String text. Both are cast
     * back in invoke for MarketResearchUiKt.recomposeResearchInputField.
     */
    public MarketDetailLambda2(String first, String second, c_2 onChange, p_2 modifier, String text, int flags, int flagsNext) {
        this.variant = 1;
        this.first = first;
        this.second = second;
        this.repository = onChange;
        this.modifier = modifier;
        this.callback = text;
        this.flags = flags;
        this.flagsNext = flagsNext;
    }

    /**
     * Variant 0: repository holds a CubeRepository and callback holds an e_2. Both are passed to
     * recomposeCubeSection, with the modifier as the first argument.
     */
    public MarketDetailLambda2(p_2 modifier, String first, String second, CubeRepository repository, e_2 callback, int flags, int flagsNext) {
        this.variant = 0;
        this.modifier = modifier;
        this.first = first;
        this.second = second;
        this.repository = repository;
        this.callback = callback;
        this.flags = flags;
        this.flagsNext = flagsNext;
    }

    @Override
    public final Object invoke(Object o, Object o2) {
        switch (this.variant) {
            case 0: {
                return MarketDetailUiKt.recomposeCubeSection(this.modifier, this.first, this.second, (CubeRepository)this.repository, (e_2)this.callback, this.flags, this.flagsNext, (l_2)o, (Integer)o2);
            }
        }
        return MarketResearchUiKt.recomposeResearchInputField(this.first, this.second, (c_2)this.repository, this.modifier, (String)this.callback, this.flags, this.flagsNext, (l_2)o, (Integer)o2);
    }
}
