/*
 * Bundles five l0.b1_2 values with a kind code so one no-argument invoke can later call one of
 * four AccountUiKt functions, each given the same five values in constructor order. The fields are
 * final, so an instance always forwards to one function.
 */
package com.quanolin.app;

import l0.b1_2;

public final class AccountSectionLambda implements e5.a_2 {

    // Selects which function invoke forwards to.
    public final int kind;

    public final b1_2 first;

    public final b1_2 second;

    public final b1_2 third;

    public final b1_2 fourth;

    public final b1_2 fifth;

    public AccountSectionLambda(b1_2 first, b1_2 second, b1_2 third, b1_2 fourth, b1_2 fifth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    @Override
    public final Object invoke() {
        return switch (kind) {
            case 0 -> AccountUiKt.applyAccountStates(first, second, third, fourth, fifth);
            case 1 -> AccountUiKt.resetAccountStates(first, second, third, fourth, fifth);
            case 2 -> AccountUiKt.restoreAccountStates(first, second, third, fourth, fifth);
            // Kind 3 and every other value outside 0 to 2, such as 7, land here.
            default -> AccountUiKt.clearAccountStates(first, second, third, fourth, fifth);
        };
    }
}
