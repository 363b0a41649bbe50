/*
 * Shows an approval card for a six-digit ops login code, driven by three shared state holders: the
 * code, a message and an approving flag. The card's input handler is a StateStringHandler and its
 * approve handler is a ThunkInvoker, both cached and built over the same holders. The companion
 * filters input, checks the code, starts the approval and applies its result. While the call is
 * pending the approving flag stays true.
 */
package com.quanolin.app

internal class OpsApprovalSection(
    private val onApproveOpsLogin: (String, (Result<String>) -> Unit) -> Unit,
    private val opsCodeState: l0.b1_2<String>,
    private val opsMessageState: l0.b1_2<String>,
    private val opsApprovingState: l0.b1_2<Boolean>,
) : (w.c_2, l0.l_2, Int) -> Unit {
    override fun invoke(rowScope: w.c_2, model: l0.l_2, errorCount: Int) {
        val dispatcher = model
        if ((errorCount and 0x11) != 16 || !(dispatcher as l0.p_2).C()) {
            val inputState = opsCodeState
            val inputState2 = opsMessageState
            val dispatcher2 = opsApprovingState
            // The three holders are read before the card is drawn, so their current values feed
            // it.
            val value1 = readOpsCode(inputState)
            val value2 = readOpsMessage(inputState2)
            val currentDispatcher = readOpsApproving(dispatcher2)
            val composer = dispatcher as l0.p_2
            composer.X(-1856134323)
            val dispatcher4 = opsCodeState
            val inputState3 = opsMessageState
            var positiveIndices = composer.M()
            // The input handler is created only when M() returns l0.k_2.a. It has no h check, so
            // later runs reuse it.
            if (positiveIndices === l0.k_2.a) {
                positiveIndices = StateStringHandler(0, dispatcher4, inputState3)
                composer.i0(positiveIndices)
            }
            val dispatcher5 = positiveIndices as (String) -> Unit
            composer.q(false)
            composer.X(-1856128644)
            val callback = onApproveOpsLogin
            val session = opsMessageState
            val chooser = opsApprovingState
            val dispatcher3 = opsCodeState
            val z = composer.h(callback)
            var itemInfo = composer.M()
            // The approve handler is rebuilt whenever h(callback) is true, so a new
            // onApproveOpsLogin is picked up.
            if (z || itemInfo === l0.k_2.a) {
                itemInfo = ThunkInvoker(0, callback, session, chooser, dispatcher3)
                composer.i0(itemInfo)
            }
            val approvedIds = itemInfo as () -> Unit
            composer.q(false)
            OpsLoginApprovalCard(value1, value2, currentDispatcher, dispatcher5, approvedIds, composer, 0xC00)
        } else {
            (dispatcher as l0.p_2).S()
        }
    }

    companion object {
        fun approveOpsLogin(
            e: (String, (Result<String>) -> Unit) -> Unit,
            opsCode: l0.b1_2<String>,
            opsMessage: l0.b1_2<String>,
            opsApproving: l0.b1_2<Boolean>,
        ) {
            approveOpsLoginLambda(e, opsCode, opsMessage, opsApproving)
        }

        fun handleApproveResult(
            opsApproving: l0.b1_2<Boolean>,
            opsMessage: l0.b1_2<String>,
            opsCode: l0.b1_2<String>,
            j: Result<String>,
        ) {
            handleApproveResultLambda(opsApproving, opsMessage, opsCode, j)
        }

        fun onOpsCodeChanged(opsCode: l0.b1_2<String>, opsMessage: l0.b1_2<String>, s: String) {
            onOpsCodeChangedLambda(opsCode, opsMessage, s)
        }

        private fun approveOpsLoginLambda(
            e: (String, (Result<String>) -> Unit) -> Unit,
            opsCode: l0.b1_2<String>,
            opsMessage: l0.b1_2<String>,
            opsApproving: l0.b1_2<Boolean>,
        ) {
            // Only an exactly six-character code proceeds. For example, "12345" sets the prompt
            // message, leaves the approving flag unchanged and never calls e.
            if (readOpsCode(opsCode).length != 6) {
                writeOpsMessage(opsMessage, "请输入网页上的 6 位授权码")
                return
            }
            // The approving flag is set before e runs and is cleared in handleApproveResult, on
            // success and failure alike.
            writeOpsApproving(opsApproving, true)
            e.invoke(readOpsCode(opsCode)) { j ->
                handleApproveResult(opsApproving, opsMessage, opsCode, j)
            }
        }

        private fun handleApproveResultLambda(
            opsApproving: l0.b1_2<Boolean>,
            opsMessage: l0.b1_2<String>,
            opsCode: l0.b1_2<String>,
            j: Result<String>,
        ) {
            writeOpsApproving(opsApproving, false)
            // On failure show the error message, on success the returned text
            val composer: String = j.getOrElse { it.message ?: "授权失败，请稍后重试" }
            writeOpsMessage(opsMessage, composer)
            if (j.isSuccess) {
                // The code is cleared only on success, so a failed attempt keeps the digits for a
                // retry.
                writeOpsCode(opsCode, "")
            }
        }

        private fun onOpsCodeChangedLambda(opsCode: l0.b1_2<String>, opsMessage: l0.b1_2<String>, s: String) {
            // Keep only digits, at most six of them
            val digitMask = s.filter { it.isDigit() }.take(6)
            writeOpsCode(opsCode, digitMask)
            // Any edit clears the previous message, including an error from an earlier approval.
            writeOpsMessage(opsMessage, "")
        }
    }
}
