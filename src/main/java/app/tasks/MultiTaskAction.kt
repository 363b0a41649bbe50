/*
 * Bundles many unrelated zero-argument actions in one lambda class: the kind given at construction
 * selects a branch of invoke, and target is cast to the type that branch expects, so pairing a
 * kind with a target of another type fails with a cast exception. Branches either run a side
 * effect and return the unit value, return true, or build and return an object such as an input
 * connection, a certificate list or a grouped map. The longest branch, kind 25, collects resource
 * roots from a class loader, reading the end records and central directory of each jar itself.
 */
package app.tasks

import android.os.Trace
import android.view.View
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.InputMethodManager

import androidx.lifecycle.n0_2
import androidx.lifecycle.y0_2

import c0.a1_2
import c0.a2_2

import c1.y_2

import net.soltezo.selector.l_2

import e0.q_2

import java.io.File
import java.io.IOException
import java.net.URI
import java.net.URL
import java.security.cert.X509Certificate
import java.util.ArrayList
import java.util.Collections

import k.d0_2

import k1.i0_2

import kotlin.jvm.internal.Lambda

import l0.m1_2
import l0.p0_2
import l0.q0_2
import l0.v1_2
import l0.z1_2

import m2.z_2

import n.x0_2

import n5.k_2
import n5.r

import n6.i_2

import o.e_2
import o.v0_2

import p.j_2

import p5.a0_2
import p5.c0_2

import q.u0_2

import q4.g_2
import q4.o_2

import w1.f_2

class MultiTaskAction : Lambda<Any?>, e5.a_2 {
    /**
     * Any value not matched from 0 to 28, negative ones included, falls through to the final
     * branch.
     */
    @JvmField
    val kind: Int
    /**
     * Held untyped; each branch casts it to its own type, so it must agree with kind.
     */
    @JvmField
    val target: Any?

    constructor(kind: Int, target: Any?) : super(0) {
        this.kind = kind
        this.target = target
    }

    /**
     * Binds kind 28 to the given node.
     */
    constructor(node: e1.q_2?, value: Long) : this(28, node)

    constructor(owner: l0.p_2?, extra: l0.x0_2?) : this(15, owner)

    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val t = target as ToggleTarget
                // Passes the inverse of the stored isOn, so the callback receives the toggled
                // state rather than the current one.
                t.onToggle.invoke(!t.isOn)
                return o_2.a
            }
            1 -> {
                return n0_2.h(target as y0_2)
            }
            2 -> {
                g6.d_2.u(target as j_2)
                return o_2.a
            }
            3 -> {
                return (target as a1_2).d()
            }
            4 -> {
                return a2_2(target as u0_2, 0.0f)
            }
            5 -> {
                (target as y_2).K0()
                return o_2.a
            }
            6 -> {
                // The !! throws if e is unset, and each element is cast, so a non-X509Certificate
                // element throws ClassCastException.
                val x509x = (target as l_2).e!!
                val collection = x509x.a()
                val arrayList = ArrayList<X509Certificate>(r4.o_2.Y(collection, 10))
                for (item in collection) {
                    arrayList.add(item as X509Certificate)
                }
                return arrayList
            }
            7 -> {
                val context = ((target as e0.l_2).b as View).context
                // The cast fails unless b is a View; the service is looked up through that view's
                // context.
                return context.getSystemService("input_method") as InputMethodManager
            }
            8 -> {
                val context = (target as q_2).a
                // Passing false creates a connection that is not a full editor.
                return BaseInputConnection(context, false)
            }
            9 -> {
                val t = target as f0.j_2
                // Clears B before the three f_2 updates run, and the branch reports true whatever
                // they do.
                t.B = null
                f_2.n(t)
                f_2.m(t)
                f_2.l(t)
                return true
            }
            10 -> {
                val t = target as f0.m_2
                t.z = null
                f_2.n(t)
                f_2.m(t)
                f_2.l(t)
                return true
            }
            11 -> {
                val t = target as f2.a_2
                // Cleared before dispatching, so the reference is already gone even if a() throws.
                t.g = null
                Trace.beginSection("OnPositionedDispatch")
                // The try/finally keeps the trace section balanced when the dispatch throws.
                try { t.a() } finally { Trace.endSection() }
                return o_2.a
            }
            12 -> {
                val value = (target as h0.a_2).j
                // Flips the stored Boolean; the cast throws if the state holds anything else.
                value.value = !(value.value as Boolean)
                return o_2.a
            }
            13 -> {
                f_2.l(target as h0.b_2)
                return o_2.a
            }
            14 -> {
                val t = target as i0_2
                // Advances the counter only while k still matches it: k=3 with f()=3 sets 4, but a
                // second call, now seeing f()=4, does nothing.
                if (t.k == t.h.f()) {
                    t.h.g(t.h.f() + 1)
                }
                return o_2.a
            }
            15 -> {
                throw NullPointerException()
            }
            16 -> {
                val list = (target as m1_2).a
                val grouped = k.i0_2(list.size)
                for (i in 0 until list.size) {
                    val pair = list[i]
                    val first = (pair as q0_2).a
                    val composite = pair.b
                    // A non-null b makes the key a p0_2 wrapping both parts; otherwise the key is
                    // a alone.
                    val key: Any = if (composite != null) p0_2(first, composite) else first
                    var v1: Any = pair
                    val identityArraySetIndexOf = grouped.f(key)
                    // A negative result from f means the key is absent, and its bitwise inverse is
                    // the slot to insert at, for example -3 gives slot 2.
                    val replaced = identityArraySetIndexOf < 0
                    val current = if (replaced) null else grouped.c[identityArraySetIndexOf]
                    // The first value for a key is stored as is; a second turns the slot into a
                    // d0_2 holding both, and later ones are appended to that d0_2.
                    if (current == null) {
                    } else if (current is d0_2) {
                        current.a(v1); v1 = current
                    } else {
                        val emptyArray = k.n0_2.a
                        val value = d0_2(2)
                        value.a(current)
                        value.a(v1)
                        v1 = value
                    }
                    if (replaced) {
                        val insertIndex = identityArraySetIndexOf.inv()
                        grouped.b[insertIndex] = key
                        grouped.c[insertIndex] = v1
                    } else {
                        grouped.c[identityArraySetIndexOf] = v1
                    }
                }
                return n0.a_2(grouped)
            }
            17 -> {
                val recomposer = target as z1_2
                var channel: p5.j_2?
                synchronized(recomposer.b) {
                    channel = recomposer.u()
                    // States are compared by declaration order, so ShuttingDown and every state
                    // declared before it throw.
                    if ((recomposer.t.value as v1_2).compareTo(v1_2.ShuttingDown) <= 0) {
                        throw c0_2.a("Recomposer shutdown; frame clock awaiter will never resume", recomposer.d)
                    }
                }
                (channel as p5.l_2?)?.resumeWith(o_2.a)
                return o_2.a
            }
            18 -> {
                val context = ((target as g1.b_2).b as View).context
                return context.getSystemService("input_method") as InputMethodManager
            }
            19 -> {
                val view = (target as z_2).a_4
                return BaseInputConnection(view, false)
            }
            20 -> {
                return n.d_2.k((target as a0_2).p())
            }
            21 -> {
                val t = target as x0_2
                val e = t.e
                // Caches the long value of e.l, or 0 when e is absent.
                t.f = if (e == null) 0L else (e.l.value as Number).toLong()
                return o_2.a
            }
            22 -> {
                (target as o.q_2).v.invoke()
                return true
            }
            23 -> {
                return y_2.O0((target as o.y_2).v)
            }
            24 -> {
                val t = target as o.g1_2
                // Stores the lookup in z and derives A from its four fields, so A is null exactly
                // when z is null.
                val associate = f_2.i(t, v0_2.a) as o.f_2?
                t.z = associate
                val fallbackSoundEffectProvider = if (associate != null) {
                    val context = associate.a
                    val t2cList = associate.b
                    val activity = associate.c
                    val tz = associate.d
                    e_2(context, t2cList, activity, tz)
                } else null
                t.A = fallbackSoundEffectProvider
                return o_2.a
            }
            25 -> {
                val t = target as o6.f_2
                val classLoader = t.b
                val appName = t.c
                // An empty resource name yields the class loader's root locations; only file: URLs
                // are kept, each turned into a path and paired with appName.
                val fileRoots = Collections.list(classLoader.getResources(""))
                val fileGroupRoots = ArrayList<Any>()
                for (item in fileRoots) {
                    val url = item as URL
                    val group = if (url.protocol == "file") {
                        val separator = n6.y_2.b
                        val p = i_2.g(File(url.toURI()))
                        g_2(appName, p)
                    } else null
                    if (group != null) fileGroupRoots.add(group)
                }
                // Jars are found through their manifest entries; only jar:file: URLs are parsed.
                val manifestRoots = Collections.list(classLoader.getResources("META-INF/MANIFEST.MF"))
                val zipGroupRoots = ArrayList<Any>()
                for (item in manifestRoots) {
                    val url = item as URL
                    val str = url.toString()
                    val group = if (!r.j0(str, "jar:file:", false)) null
                    else {
                        val bang = k_2.q0(str)
                        val sepIndex = str.lastIndexOf("!", bang)
                        if (sepIndex != -1) {
                            val separator = n6.y_2.b
                            // Dropping the 4-character jar: prefix and cutting at the last '!'
                            // before bang leaves the jar's own file: URI, e.g.
                            // jar:file:/x/a.jar!/META-INF/MANIFEST.MF gives file:/x/a.jar.
                            val zipPath = i_2.g(File(URI.create(str.substring(4, sepIndex))))
                            val zipFs = appName.f(zipPath)
                            // use closes the opened zip once the entry list is built or an
                            // exception escapes.
                            val root = zipFs.use {
                                // Scan backwards for the end of central directory record.
                                var offset = zipFs.size() - 22L
                                if (offset < 0L) throw IOException("not a zip: size=" + zipFs.size())
                                // The comment length is a 16-bit field, so the search backs up at
                                // most 65536 bytes past the first candidate.
                                val stopOffset = maxOf(offset - 65536L, 0L)
                                var eocd: o6.d_2
                                var commentLength: Int
                                while (true) {
                                    val source = r4.a0_2.l(zipFs.e(offset))
                                    try {
                                        if (source.h() == 101010256) {
                                            // Each 16-bit field is masked to its unsigned value.
                                            val disk = source.p().toInt() and 0xffff
                                            val startDisk = source.p().toInt() and 0xffff
                                            val recordCount = source.p().toInt() and 0xffff
                                            val totalRecords = source.p().toInt() and 0xffff
                                            // Only single-disk archives pass: both disk numbers
                                            // must be 0 and the per-disk count must equal the
                                            // total.
                                            if (recordCount.toLong() != totalRecords.toLong() || disk != 0 || startDisk != 0) {
                                                throw IOException("unsupported zip: spanned")
                                            }
                                            // Skips the 4-byte directory size; the next field is
                                            // the directory offset, masked to unsigned 32 bits.
                                            source.skip(4L)
                                            val dirOffset = source.h().toLong() and 0xffffffffL
                                            commentLength = source.p().toInt() and 0xffff
                                            eocd = o6.d_2(recordCount.toLong(), dirOffset, commentLength)
                                            source.q(commentLength.toLong())
                                            break
                                        }
                                    } finally {
                                        source.close()
                                    }
                                    // On a miss the scan moves back one byte, so after the break
                                    // offset holds the record's start.
                                    offset--
                                    if (offset < stopOffset) throw IOException("not a zip: end of central directory signature not found")
                                }
                                // A zip64 locator, if present, replaces the record.
                                val locatorOffset = offset - 20L
                                // The 20-byte locator sits directly before the end record, so it
                                // is read only when that position is above zero.
                                if (locatorOffset > 0L) {
                                    r4.a0_2.l(zipFs.e(locatorOffset)).use { locator ->
                                        if (locator.h() == 117853008) {
                                            val directoryDisk = locator.h()
                                            val zip64Offset = locator.i()
                                            // The third field is the total disk count, which must
                                            // be 1, with the directory on disk 0.
                                            if (locator.h() != 1 || directoryDisk != 0) {
                                                throw IOException("unsupported zip: spanned")
                                            }
                                            r4.a0_2.l(zipFs.e(zip64Offset)).use { zip64 ->
                                                val signature = zip64.h()
                                                if (signature != 101075792) {
                                                    throw IOException("bad zip: expected " + o6.b_2.c(101075792) + " but was " + o6.b_2.c(signature))
                                                }
                                                // Skips the 8-byte record size and two 2-byte
                                                // version fields to reach the disk numbers.
                                                zip64.skip(12L)
                                                val diskNumber = zip64.h()
                                                val startDisk = zip64.h()
                                                val recordCount = zip64.i()
                                                if (recordCount != zip64.i() || diskNumber != 0 || startDisk != 0) {
                                                    throw IOException("unsupported zip: spanned")
                                                }
                                                // Skips the 8-byte directory size to reach its
                                                // 64-bit offset.
                                                zip64.skip(8L)
                                                val dirOffset = zip64.i()
                                                // Replaces eocd, keeping the comment length from the
                                                // classic record, so the count and offset below come
                                                // from the zip64 record.
                                                eocd = o6.d_2(recordCount, dirOffset, commentLength)
                                            }
                                        }
                                    }
                                }
                                val centralDirOffset = eocd.b
                                val headers = ArrayList<o6.g_2>()
                                r4.a0_2.l(zipFs.e(centralDirOffset)).use { source ->
                                    for (index in 0L until eocd.a) {
                                        val h = o6.b_2.d(source)
                                        // Local file data precedes the central directory in a zip,
                                        // so a header pointing at or past it is rejected.
                                        if (h.g >= centralDirOffset) throw IOException("bad zip: local file header offset >= central directory offset")
                                        val rootPath = o6.f_2.e
                                        if (i_2.a(h.a)) headers.add(h)
                                    }
                                }
                                val entries = o6.b_2.b(headers)
                                // The kept headers become entries, combined with zipPath and
                                // appName into the value returned from use.
                                n6.l0_2(zipPath, appName, entries)
                            }
                            // Pairs the jar's result with the root path, just as directory roots
                            // are paired with appName.
                            g_2(root, o6.f_2.e)
                        } else null
                    }
                    if (group != null) zipGroupRoots.add(group)
                }
                return r4.m_2.w0(fileGroupRoots, zipGroupRoots)
            }
            26 -> {
                return (target as p1.d_2).d
            }
            27 -> {
                return (target as p1.g_2).J0()
            }
            28 -> {
                return ((target as e1.q_2) as e1.r).c
            }
            else -> {
                return r5.j_2.b((target as r5.g_2).c()) as q.p0_2?
            }
        }
    }
}
