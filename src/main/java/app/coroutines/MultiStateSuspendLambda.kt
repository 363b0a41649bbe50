// SuspendLambda is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.coroutines

import android.graphics.Rect
import android.view.ScrollCaptureSession
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference
import java.util.function.Consumer
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.internal.Ref
import l0.b1_2
import l0.f1_2
import l0.j1_2
import l0.t2_2
import l0.w1_2
import n.o1_2
import n.r0_2
import n.v1_2
import n.x0_2
import p5.e1_2
import q.i2_2
import x1.u0_2

/** Suspend lambda that runs one of several coroutine bodies, chosen by [caseId]. */
class MultiStateSuspendLambda : SuspendLambda, Function2<Any?, Any?, Any?> {
    /**
     * caseId picks which body invokeSuspend runs and which constructor create uses to rebuild the
     * lambda. Values 0 to 10 have their own branches. Any other value, such as the 11 that the
     * AtomicReference constructor sets, runs the final else branch. It is a val, so one instance
     * always runs the same body.
     */
    val caseId: Int
    /**
     * first is a var because some bodies reuse it to carry a local across a suspension: case 1
     * parks the block here and case 7 parks the scale ref. Case 1 clears it to null once the block
     * has started.
     */
    var first: Any? = null
    /**
     * second and third are fixed at construction, and their types differ by case. For example,
     * case 1 holds a lock target and a block, case 10 holds an upstream flow and a shared target,
     * and case 11 holds an AtomicReference and a block.
     */
    val second: Any?
    val third: Any?
    var label = 0
    /**
     * receiver first holds the value passed to create, usually the CoroutineScope. Across
     * suspensions it then doubles as a slot for locals such as the mutex, the BooleanRef or the
     * session, so each resume can restore them.
     */
    var receiver: Any? = null
    /**
     * Builds the case 2 lambda from a lifecycle, a target state and the block to run. receiver is
     * set afterwards by create.
     */
    constructor(first: androidx.lifecycle.p_2, second: androidx.lifecycle.o_2, third: Function2<Any?, Any?, Any?>, completion: Continuation<Any?>?) : super(2, completion) {
        caseId = 2
        this.first = first
        this.second = second
        this.third = third
    }
    /**
     * General constructor that create uses for cases 0, 3, 5 and 8. It leaves receiver null, so
     * create assigns it where that body needs the scope.
     */
    constructor(first: Any?, second: Any?, third: Any?, completion: Continuation<Any?>?, caseId: Int) : super(2, completion) {
        this.caseId = caseId
        this.first = first
        this.second = second
        this.third = third
    }
    /**
     * Each branch is a resumable state machine keyed on label. Label 0 is the first entry. Before
     * each suspending call the branch sets label and spills its locals into fields, so the next
     * call resumes at the matching step. Any other label throws, which signals that the lambda was
     * resumed without being started.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (caseId) {
            0 -> {
                // The fields are read before the label switch because both the first entry and the
                // resumes need them.
                val targetState = second as z3.l_2
                val transitionState = first as x0_2
                when (label) {
                    0 -> {
                        // On the first entry this rethrows a failure passed into the start; on a
                        // normal start it returns Unit.
                        result.getOrThrow()
                        val scope = receiver as CoroutineScope
                        val currentState: j1_2 = transitionState.c
                        val fraction: f1_2 = transitionState.h
                        // When the current value is not yet the target, the transition job runs
                        // under transitionState.k. When there is no transition, the lambda
                        // finishes at once, yet label is already 1. The fraction animation below
                        // runs only when the state already equals the target.
                        if (currentState.getValue() != targetState) {
                            label = 1
                            val transition = transitionState.e
                            if (transition != null && n.m0_2.a(transitionState.k, r0_2(transition, transitionState, targetState, null), this) == COROUTINE_SUSPENDED) {
                                return COROUTINE_SUSPENDED
                            }
                            return Unit
                        }
                        // The stored duration is divided by 1,000,000. For example, 300,000,000
                        // gives 300, which is the base length of the animation.
                        val durationMillis = ((third as o1_2).l.getValue() as Number).toLong() / 1000000
                        val startFraction = fraction.f()
                        // The animation length is scaled by how much fraction remains. With
                        // fraction 0.5 and a base of 300, the spec is built from 150, so a partly
                        // finished animation does not replay the full duration.
                        val spec: v1_2 = n.d_2.o((fraction.f() * durationMillis).toInt(), 6, null)
                        val onFrame = AnimationUpdateCallback(scope, transitionState, targetState)
                        label = 2
                        // Animates from the current fraction down to 0.0. onFrame receives each
                        // update together with the scope, transition state and target. A
                        // synchronous finish returns Unit.
                        if (n.d_2.d(startFraction, 0.0f, spec, onFrame, this, 4) != COROUTINE_SUSPENDED) {
                            return Unit
                        }
                        return COROUTINE_SUSPENDED
                    }
                    // Both suspension points are the last step of this body, so a resume only
                    // needs to surface a failure before finishing.
                    1, 2 -> {
                        result.getOrThrow()
                        return Unit
                    }
                    else -> {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                }
            }
            1 -> {
                val mutex: x5.a_2
                val block: Any?
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val lockTarget = second as x5.c_2
                        block = third
                        // The lock target and the block are saved in receiver and first before
                        // awaiting e(this). This lets label 1 restore them after the suspension.
                        receiver = lockTarget
                        first = block
                        label = 1
                        if (lockTarget.e(this) == COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                        // When e(this) finished without suspending, control falls through with the
                        // same object acting as the mutex.
                        mutex = lockTarget
                    }
                    1 -> {
                        block = first
                        mutex = receiver as x5.a_2
                        result.getOrThrow()
                    }
                    2 -> {
                        mutex = receiver as x5.a_2
                        try {
                            result.getOrThrow()
                        } catch (e: Throwable) {
                            mutex.b(null)
                            throw e
                        }
                        mutex.b(null)
                        return Unit
                    }
                    else -> {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                }
                // The block is wrapped in d0_2 and run through p5.c0_2.j. mutex.b(null) is reached
                // on every exit path: a synchronous throw here, a failure resumed at label 2, a
                // normal resume at label 2, or a synchronous return below.
                val outcome = try {
                    val body = androidx.lifecycle.d0_2(block as Function2<Any?, Any?, Any?>, null, 0)
                    receiver = mutex
                    // first is cleared once the body has started, since the block is not needed
                    // after this point. receiver keeps the mutex for the release at label 2.
                    first = null
                    label = 2
                    p5.c0_2.j(body, this)
                } catch (e: Throwable) {
                    mutex.b(null)
                    throw e
                }
                if (outcome == COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
                mutex.b(null)
                return Unit
            }
            2 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val scope = receiver as CoroutineScope
                        p5.m0_2.a
                        // The dispatcher is read after the bare access to p5.m0_2.a. Keep that
                        // order when editing.
                        val dispatcher = u5.m_2.a.f
                        val lifecycle = first as androidx.lifecycle.p_2
                        val state = second as androidx.lifecycle.o_2
                        val block = third as Function2<Any?, Any?, Any?>
                        // Builds the f0_2 body from the lifecycle, state, scope and block. It is
                        // then run through p5.c0_2.F on that dispatcher, and this lambda finishes
                        // when that call does.
                        val body = androidx.lifecycle.f0_2(lifecycle, state, scope, block, null)
                        label = 1
                        if (p5.c0_2.F(dispatcher, body, this) == COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> {
                        result.getOrThrow()
                    }
                    else -> {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                }
                return Unit
            }
            3 -> {
                val collected: Ref.BooleanRef
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        // When flag a on the first object is false, the body ends at once without
                        // calling the block or checking collection.
                        if (!(first as d.k_2).a) {
                            return Unit
                        }
                        collected = Ref.BooleanRef()
                        val block = second as Function2<Any?, Any?, Any?>
                        val channel = (third as d.j_2).c as r5.c_2
                        // The channel from third becomes the progress flow. The collected flag is
                        // handed to d.i_2, and s5.k_2 combines that marker with the flow the block
                        // receives.
                        val progress = s5.b_2(channel, true)
                        val collectMarker = d.i_2(collected, null, 0)
                        val progressFlow = s5.k_2(progress, collectMarker)
                        // The flag is kept in receiver so that the check after a suspended block
                        // can still reach it.
                        receiver = collected
                        label = 1
                        if (block.invoke(progressFlow, this) == COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> {
                        collected = receiver as Ref.BooleanRef
                        result.getOrThrow()
                    }
                    else -> {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                }
                // After the block returns, the flag must have been set through the progress flow,
                // or the body throws. A block that ignores the flow therefore fails here rather
                // than finishing silently.
                if (!collected.element) {
                    throw IllegalStateException("You must collect the progress flow")
                }
                return Unit
            }
            4 -> {
                val outcome: Any?
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val node = receiver as d2.c_2
                        val session = first as ScrollCaptureSession
                        val rect = second as Rect
                        // Copies the platform Rect into a t2.n_2 with the same left, top, right
                        // and bottom values in that order.
                        val bounds = t2.n_2(rect.left, rect.top, rect.right, rect.bottom)
                        label = 1
                        // The result either comes back directly or arrives on resume at label 1.
                        // In both cases it flows into the converter and then into the Consumer
                        // held in third.
                        outcome = d2.c_2.a(node, session, bounds, this)
                        if (outcome == COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> {
                        outcome = result.getOrThrow()
                    }
                    else -> {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                }
                (third as Consumer<Any?>).accept(e1.l0_2.r(outcome as t2.n_2))
                return Unit
            }
            5 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val scope = receiver as u0_2
                        val listener = first as Function1<Any?, Any?>
                        val source = second as e0.d_2
                        val target = third as e0.m_2
                        // Starts a ScopedSuspendLambda of case 3 with the scope, listener, source
                        // and target, and runs it through p5.c0_2.j.
                        val body = ScopedSuspendLambda(scope, listener, source, target, null, 3)
                        label = 1
                        if (p5.c0_2.j(body, this) == COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> {
                        result.getOrThrow()
                    }
                    else -> {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                }
                // This branch does not return normally: once the inner body finishes, it throws
                // c2.e_2(0). invoke reports COROUTINE_SUSPENDED for this case.
                throw c2.e_2(0)
            }
            6 -> {
                val animatable = first as n.c_2
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        // When the requested target in receiver already equals the current value,
                        // the body returns without animating and without calling the listener.
                        if (receiver == animatable.e.getValue()) {
                            return Unit
                        }
                        val target = receiver
                        val specState: t2_2 = second as b1_2
                        n.e_2.a
                        // The animation spec is read from its state at the moment animation
                        // starts. Later changes to that state do not affect a run already in
                        // progress.
                        val spec = specState.getValue() as n.j_2
                        label = 1
                        // Animates toward the target; the 12 passes through as the call's last
                        // argument. The listener below runs after the animation finishes, whether
                        // synchronously or on resume at label 1.
                        if (n.c_2.c(animatable, target, spec, null, this, 12) == COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> {
                        result.getOrThrow()
                    }
                    else -> {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                }
                val listenerState: t2_2 = third as b1_2
                n.e_2.a
                // The listener is read from its state only after the animation ends and may be
                // null. When present, it receives animatable.d().
                val listener = listenerState.getValue() as Function1<Any?, Any?>?
                listener?.invoke(animatable.d())
                return Unit
            }
            7 -> {
                val durationScale: Ref.FloatRef
                val scope: CoroutineScope
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        scope = receiver as CoroutineScope
                        // The scale starts at 1.0 on the first entry. The same Ref is passed into
                        // every frame block, which is how a frame can report a new scale to this
                        // loop.
                        durationScale = Ref.FloatRef()
                        durationScale.element = 1.0f
                    }
                    1 -> {
                        durationScale = first as Ref.FloatRef
                        scope = receiver as CoroutineScope
                        result.getOrThrow()
                        // When the last frame left the scale at 0.0, the body waits until an
                        // element of the update flow from a0.c_2(20, scope) matches the predicate,
                        // and only then runs the next frame.
                        if (durationScale.element == 0.0f) {
                            val scaleUpdates = l0.b_2.A(a0.c_2(20, scope))
                            val predicate = n.d0_2(2, null)
                            receiver = scope
                            first = durationScale
                            label = 2
                            if (s5.f0_2.k(scaleUpdates, predicate, this) == COROUTINE_SUSPENDED) {
                                return COROUTINE_SUSPENDED
                            }
                        }
                    }
                    2 -> {
                        durationScale = first as Ref.FloatRef
                        scope = receiver as CoroutineScope
                        result.getOrThrow()
                    }
                    else -> {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                }
                // Each pass spills the scope and scale into receiver and first and sets label 1
                // before awaiting a frame. The while loop only stops by breaking on a suspension,
                // which returns COROUTINE_SUSPENDED, or by an exception. A resume re-enters at
                // label 1 or 2 and continues the loop.
                while (true) {
                    val frameBlock = c0.w_2(second as b1_2, third as n.e0_2, durationScale, scope, 2)
                    receiver = scope
                    first = durationScale
                    label = 1
                    if (context[x1.v1_2.a] != null) {
                        throw ClassCastException()
                    }
                    if (l0.b_2.s(context).w(frameBlock, this) == COROUTINE_SUSPENDED) {
                        break
                    }
                    // This is the same zero-scale wait as at label 1, reached when the frame call
                    // finished without suspending.
                    if (durationScale.element == 0.0f) {
                        val scaleUpdates = l0.b_2.A(a0.c_2(20, scope))
                        val predicate = n.d0_2(2, null)
                        receiver = scope
                        first = durationScale
                        label = 2
                        if (s5.f0_2.k(scaleUpdates, predicate, this) == COROUTINE_SUSPENDED) {
                            break
                        }
                    }
                }
                return COROUTINE_SUSPENDED
            }
            8 -> {
                val owner = first as q.j_2
                val tracker = owner.r
                var cancellation: CancellationException? = null
                // starting is true only on the first entry. Label 1 means the runner call
                // suspended and has now resumed, and any other label throws before the try block.
                val starting = label == 0
                var job: e1_2? = null
                if (starting) {
                    result.getOrThrow()
                    // The job of the caller's scope is captured once and passed into the inner
                    // body, which receives the i2_2 and q.e_2 values from second and third.
                    job = p5.c0_2.p((receiver as CoroutineScope).coroutineContext)
                } else if (label != 1) {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                try {
                    if (starting) {
                        // owner.w stays true while the body runs through owner.p at Default
                        // priority. Every exit sets it back to false and sets owner.t_3 to false.
                        owner.w = true
                        val runner = owner.p
                        val priority = o.o0_2.Default
                        val body = ScopedSuspendLambda(second as i2_2, owner, third as q.e_2, job, null, 6)
                        label = 1
                        if (runner.e(priority, body, this) == COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    } else {
                        result.getOrThrow()
                    }
                    // tracker.b() runs only after the runner finishes without an exception, just
                    // before the normal cleanup.
                    tracker.b()
                } catch (e: CancellationException) {
                    // A CancellationException is held back so that tracker.a receives it during
                    // cleanup, and it is then rethrown. Any other Throwable reaches tracker.a as
                    // null before it propagates.
                    cancellation = e
                } catch (e: Throwable) {
                    owner.w = false
                    tracker.a(null)
                    owner.t_3 = false
                    throw e
                }
                if (cancellation == null) {
                    owner.w = false
                    tracker.a(null)
                    owner.t_3 = false
                    return Unit
                }
                owner.w = false
                tracker.a(cancellation)
                owner.t_3 = false
                throw cancellation
            }
            9 -> {
                val shared = second as t5.b_2
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        // Branches on the ordinal of the command in receiver. 0 collects upstream
                        // into shared and may suspend. 1 does nothing. 2 calls b() when third is
                        // the s5.f0_2.a sentinel and otherwise passes third to c. Any other
                        // ordinal throws c2.e_2(0).
                        val ordinal = (receiver as s5.h0_2).ordinal
                        if (ordinal == 0) {
                            val upstream = first as s5.f_2
                            label = 1
                            if (upstream.d(shared as s5.g_2, this) == COROUTINE_SUSPENDED) {
                                return COROUTINE_SUSPENDED
                            }
                        } else if (ordinal != 1) {
                            if (ordinal != 2) {
                                throw c2.e_2(0)
                            }
                            if (third === s5.f0_2.a) {
                                (shared as s5.w_2).b()
                            } else {
                                (shared as s5.w_2).c(third)
                            }
                        }
                    }
                    1 -> {
                        result.getOrThrow()
                    }
                    else -> {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                }
                return Unit
            }
            10 -> {
                val upstream = second as s5.f_2
                val shared = third as t5.b_2
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val started = first as s5.m0_2
                        // started is compared by identity with two singletons. j0_2.a collects
                        // upstream at once. j0_2.b first waits until the subscription count
                        // matches a predicate. Any other value drives collection through a command
                        // flow built from the subscription count.
                        if (started === s5.j0_2.a) {
                            label = 1
                            if (upstream.d(shared as s5.g_2, this) == COROUTINE_SUSPENDED) {
                                return COROUTINE_SUSPENDED
                            }
                            return Unit
                        }
                        if (started !== s5.j0_2.b) {
                            val subscriptionCount = shared.j()
                            val command = s5.l0_2(started, null)
                            s5.r.a
                            val overflow = r5.a_2.SUSPEND
                            val transformed = t5.j_2(command, subscriptionCount, EmptyCoroutineContext, -2, overflow)
                            val commandFilter = w1_2(2, null, 2)
                            val commands = s5.f0_2.i(s5.f0_2.i(s5.m_2(transformed, 1, commandFilter)))
                            val initialValue = receiver
                            // The collector is a case 9 lambda over the same upstream and shared
                            // target, with receiver as its third value. Each command emitted by
                            // the flow starts it, so the command decides whether to collect, do
                            // nothing, or reset.
                            val collector = MultiStateSuspendLambda(upstream, shared as s5.w_2, initialValue, null)
                            label = 4
                            if (s5.f0_2.g(commands, collector, this) == COROUTINE_SUSPENDED) {
                                return COROUTINE_SUSPENDED
                            }
                            return Unit
                        }
                        val subscriptionCount = shared.j()
                        val predicate = s5.v_2(2, null)
                        label = 2
                        if (s5.f0_2.k(subscriptionCount, predicate, this) == COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> {
                        result.getOrThrow()
                        return Unit
                    }
                    2 -> {
                        result.getOrThrow()
                    }
                    3, 4 -> {
                        result.getOrThrow()
                        return Unit
                    }
                    else -> {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                }
                // This is reached only after the subscription predicate matched, either
                // synchronously or on resume at label 2. Label 3 marks this final collection, so
                // its resume just finishes.
                label = 3
                if (upstream.d(shared as s5.g_2, this) != COROUTINE_SUSPENDED) {
                    return Unit
                }
                return COROUTINE_SUSPENDED
            }
            else -> {
                val reference = second as AtomicReference<Any?>
                val session: x0.r
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val scope = receiver as CoroutineScope
                        // The caller's job and the result of first applied to the scope are paired
                        // in a new x0.r session. getAndSet installs this session as the current
                        // one and returns whichever session it replaced.
                        val job: e1_2 = p5.c0_2.p(scope.coroutineContext)
                        val value = (first as Function1<Any?, Any?>).invoke(scope)
                        session = x0.r(job, value)
                        val previous = reference.getAndSet(session) as x0.r?
                        if (previous != null) {
                            val previousJob = previous.a
                            receiver = session
                            label = 1
                            // When an earlier session existed, its job gets e(null) and is then
                            // awaited through Q. The new block therefore starts only after the
                            // previous job has finished that wait.
                            previousJob.e(null)
                            if (previousJob.Q(this) == COROUTINE_SUSPENDED) {
                                return COROUTINE_SUSPENDED
                            }
                        }
                    }
                    1 -> {
                        session = receiver as x0.r
                        result.getOrThrow()
                    }
                    2 -> {
                        session = receiver as x0.r
                        val output = try {
                            result.getOrThrow()
                        } catch (e: Throwable) {
                            // The CAS clears the reference only while it still holds this session.
                            // When another session has replaced it, get() no longer matches, the
                            // loop stops, and the newer session is kept. The loop repeats only
                            // while the CAS fails yet the reference still holds this session.
                            while (!reference.compareAndSet(session, null) && reference.get() === session) {
                            }
                            throw e
                        }
                        while (!reference.compareAndSet(session, null) && reference.get() === session) {
                        }
                        return output
                    }
                    else -> {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                }
                // The block receives the session's payload. Its result becomes this lambda's
                // result, and the reference is released the same way on a throw, on a synchronous
                // return or on resume at label 2.
                val output = try {
                    val block = third as Function2<Any?, Any?, Any?>
                    val payload = session.b
                    receiver = session
                    label = 2
                    block.invoke(payload, this)
                } catch (e: Throwable) {
                    while (!reference.compareAndSet(session, null) && reference.get() === session) {
                    }
                    throw e
                }
                if (output == COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
                while (!reference.compareAndSet(session, null) && reference.get() === session) {
                }
                return output
            }
        }
    }

    /**
     * create builds a fresh instance for each start, copying the captured fields. The value
     * argument becomes receiver in cases 0, 2, 5, 7, 8, 9 and the else case. Cases 1 and 3 drop
     * it, and cases 4, 6 and 10 copy this instance's own receiver instead.
     */
    public override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val continuation = completion as Continuation<Any?>
        when (caseId) {
            0 -> {
                val copy = MultiStateSuspendLambda(first, second, third, continuation, 0)
                copy.receiver = value
                return copy
            }
            1 -> {
                return MultiStateSuspendLambda(second as x5.c_2, third as Function2<Any?, Any?, Any?>, continuation)
            }
            2 -> {
                val copy = MultiStateSuspendLambda(first as androidx.lifecycle.p_2, second as androidx.lifecycle.o_2, third as Function2<Any?, Any?, Any?>, continuation)
                copy.receiver = value
                return copy
            }
            3 -> {
                return MultiStateSuspendLambda(first, second, third, continuation, 3)
            }
            4 -> {
                // Cases 4 and 6 keep the receiver captured at construction rather than the create
                // argument, because their bodies read it as data: a node in case 4 and a target
                // value in case 6.
                return MultiStateSuspendLambda(receiver, first, second, third, continuation, 4)
            }
            5 -> {
                val copy = MultiStateSuspendLambda(first, second, third, continuation, 5)
                copy.receiver = value
                return copy
            }
            6 -> {
                return MultiStateSuspendLambda(receiver, first, second, third, continuation, 6)
            }
            7 -> {
                // The case 7 constructor leaves first null. invokeSuspend fills it with the scale
                // Ref at the first frame.
                val copy = MultiStateSuspendLambda(second as b1_2, third as n.e0_2, continuation)
                copy.receiver = value
                return copy
            }
            8 -> {
                val copy = MultiStateSuspendLambda(first, second, third, continuation, 8)
                copy.receiver = value
                return copy
            }
            9 -> {
                val copy = MultiStateSuspendLambda(first as s5.f_2, second as s5.w_2, third, continuation)
                copy.receiver = value
                return copy
            }
            10 -> {
                return MultiStateSuspendLambda(first as s5.m0_2, second as s5.f_2, third as s5.w_2, receiver, continuation)
            }
            else -> {
                val copy = MultiStateSuspendLambda(first as Function1<Any?, Any?>, second as AtomicReference<Any?>, third as Function2<Any?, Any?, Any?>, continuation)
                copy.receiver = value
                return copy
            }
        }
    }
    /**
     * invoke creates a fresh instance and starts it with Unit. For cases 5 and 7, whose bodies
     * never finish by returning normally, the start's return value is discarded and
     * COROUTINE_SUSPENDED is reported. Every other case returns whatever the start produced.
     */
    public override fun invoke(p1: Any?, p2: Any?): Any? {
        when (caseId) {
            5, 7 -> {
                (create(p1, p2 as Continuation<*>) as MultiStateSuspendLambda).invokeSuspend(Result.success(Unit))
                return COROUTINE_SUSPENDED
            }
            else -> {
                return (create(p1, p2 as Continuation<*>) as MultiStateSuspendLambda).invokeSuspend(Result.success(Unit))
            }
        }
    }

    /**
     * Builds the lambda for the final else branch: the session value factory, the shared
     * AtomicReference and the block that consumes the payload.
     */
    constructor(first: Function1<Any?, Any?>, second: AtomicReference<Any?>, third: Function2<Any?, Any?, Any?>, completion: Continuation<Any?>?) : super(2, completion) {
        caseId = 11
        this.first = first
        this.second = second
        this.third = third
    }

    /**
     * This constructor takes receiver as well, so create can carry a captured receiver into the
     * copy for cases 4 and 6.
     */
    constructor(receiver: Any?, first: Any?, second: Any?, third: Any?, completion: Continuation<Any?>?, caseId: Int) : super(2, completion) {
        this.caseId = caseId
        this.receiver = receiver
        this.first = first
        this.second = second
        this.third = third
    }

    /**
     * Case 7 takes only the scale-update state and the frame argument. first and receiver are
     * filled in later.
     */
    constructor(second: b1_2, third: n.e0_2, completion: Continuation<Any?>?) : super(2, completion) {
        caseId = 7
        this.second = second
        this.third = third
    }

    /**
     * Used by case 10 to build a per-command collector, where third is the value handed to c on
     * ordinal 2. create for case 9 also uses it and sets receiver to the command.
     */
    constructor(first: s5.f_2, second: s5.w_2, third: Any?, completion: Continuation<Any?>?) : super(2, completion) {
        caseId = 9
        this.first = first
        this.second = second
        this.third = third
    }

    /**
     * Case 10 also stores receiver. That value is forwarded as third to each case 9 collector the
     * command flow starts.
     */
    constructor(first: s5.m0_2, second: s5.f_2, third: s5.w_2, receiver: Any?, completion: Continuation<Any?>?) : super(2, completion) {
        caseId = 10
        this.first = first
        this.second = second
        this.third = third
        this.receiver = receiver
    }

    /**
     * Case 1 keeps only the lock target and the block. first and receiver are set inside
     * invokeSuspend.
     */
    constructor(second: x5.c_2, third: Function2<Any?, Any?, Any?>, completion: Continuation<Any?>?) : super(2, completion) {
        caseId = 1
        this.second = second
        this.third = third
    }
}
