/*
 * Bundles several unrelated callback roles in one class. The constructor used sets an integer type
 * and fills two untyped slots, contents and host, which the methods later cast to the types they
 * need. Callers must therefore use only the methods that match the constructor they chose, because
 * a mismatched object fails at the cast. The roles are: applying window insets to a view,
 * collecting spans over a text, wrapping action-mode callbacks, a node set behind add and remove,
 * and reflective instance creation. The companion object walks a node tree recursively.
 */
package app.ui.core

import android.content.Context
import android.graphics.Matrix
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.view.ActionMode
import android.view.Choreographer
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.CursorAnchorInfo

import androidx.datastore.preferences.protobuf.j1_2
import androidx.work.impl.WorkDatabase_Impl

import com.google.android.material.bottomsheet.BottomSheetBehavior

import d.c0_2

import h2.g2_2
import h2.i0_2
import h2.u_2
import h2.w0

import java.io.ObjectInputStream
import java.lang.reflect.Method

import n.e0_2

import u0.p0
import u0.z0_2

import v2.v_2
import v2.w_2

// One object serving several callback roles; which one is chosen by [type].
class MultiTypeCallback : u_2, g5.b, v2.o_2, x.g_2, w8.a_2 {
    /**
     * Only toString reads this after construction; every other method relies on the casts of
     * contents and host instead.
     */
    @JvmField
    var type = 0
    @JvmField
    var contents: Any? = null
    @JvmField
    var host: Any? = null

    constructor(type: Int, contents: Any?, host: Any?) {
        this.type = type
        this.contents = contents
        this.host = host
    }

    constructor(database: WorkDatabase_Impl) {
        type = 0
        contents = database
        // Keeps the database in contents and an adapter over that same database in host, both
        // under type 0.
        host = DatabaseAdapter(database, 3)
    }

    constructor(type: Int) {
        this.type = type
        // Type 8 fills only contents and leaves host null. Any other type also puts the z0_2 set
        // into host, which add, remove and the type 7 toString rely on.
        when (type) {
            8 -> contents = r.d_2(arrayOfNulls<u0.q_2>(16))
            else -> {
                contents = w3.q_2.E(u0.e.h)
                host = z0_2(p0(1))
            }
        }
    }

    constructor(view: View, r: v0.r_2) {
        type = 2
        val holder = LazyViewHolder()
        holder.view = view
        holder.lazyValue = w3.q_2.E(a4.f(holder, 3))
        Choreographer.getInstance()
        // The view goes into contents, and host gets a lazily built value created from this
        // object.
        contents = view
        val selection = c1.o_2.b
        val emptyText = c1.b("", null, null, null)
        f1.c_2(emptyText, selection)
        val defaultFlags = f1.b.e
        ArrayList<Any>()
        host = w3.q_2.E(a4.f(this, 4))
        CursorAnchorInfo.Builder()
        Matrix()
    }

    constructor(delegate: c0_2, callbackWrapper: ActionModeCallbackWrapper) {
        type = 1
        contents = callbackWrapper
        host = delegate
    }

    constructor(tables: Array<String>, callback: j8.d_2) {
        type = 4
        host = callback
        contents = tables
    }

    constructor(clazz: Class<*>) {
        type = 11
        contents = clazz
        // Looks up ObjectInputStream's non-public static newInstance(Class, Class) once and makes
        // it accessible, so newInstance below can call it without repeating the lookup. Lookup
        // failures are rethrown wrapped in j1_2.
        try {
            val classType = Class::class.java
            val method = ObjectInputStream::class.java.getDeclaredMethod("newInstance", classType, classType)
            method.isAccessible = true
            host = method
        }catch (e : RuntimeException) { throw j1_2(e)}
        catch (e : NoSuchMethodException){ throw j1_2(e) }
    }

    /**
     * Requires a non-null view whose layout params are MarginLayoutParams. It returns the same
     * insets it received, so nothing is consumed.
     */
    override fun a(view: View?, insets: g2_2): g2_2 {
        val e = contents as f2.g_2
        val initialPadding = host as f6.l_2
        val insetsImpl = insets.a
        // Get various insets
        val systemBarsInsets = insetsImpl.f(7)
        val gestureInsets = insetsImpl.f(32)
        val behavior = e.b as BottomSheetBehavior<*>
        behavior.w = systemBarsInsets.b
        val isRtl : Boolean = f6.j_2.f(view)
        var bottomPadding: Int = view!!.paddingBottom
        var leftPadding: Int = view.paddingLeft
        var rightPadding: Int = view.paddingRight
        // Apply padding and layout params based on the flags
        if (behavior.o) {
            behavior.v = insets.a()
            // Padding starts from the values stored in initialPadding, not the
            // current padding, so repeated inset passes do not add up. For example, c=10 and v=24
            // give 34 on every pass.
            bottomPadding = initialPadding.c + behavior.v
        }
        // Under RTL the saved paddings swap sides. With a=8, b=16, RTL and a left inset of 20, the
        // left padding becomes 16+20=36.
        if (behavior.p) {
            leftPadding = if (isRtl) initialPadding.b else initialPadding.a
            leftPadding += systemBarsInsets.a
        }
        if (behavior.q) {
            rightPadding = if (isRtl) initialPadding.a else initialPadding.b
            rightPadding += systemBarsInsets.c
        }
        // Layout params are reassigned only when some margin actually changed, so an unchanged
        // pass does not request another layout.
        var mlpChanged = false
        val mlp = view.layoutParams as ViewGroup.MarginLayoutParams
        if (behavior.s && mlp.leftMargin != systemBarsInsets.a) {
            mlp.leftMargin = systemBarsInsets.a
            mlpChanged = true
        }
        if (behavior.t && mlp.rightMargin != systemBarsInsets.c) {
            mlp.rightMargin = systemBarsInsets.c
            mlpChanged = true
        }
        if (behavior.u && mlp.topMargin != systemBarsInsets.b) {
            mlp.topMargin = systemBarsInsets.b
            mlpChanged = true
        }
        if (mlpChanged) {
            view.layoutParams = mlp
        }
        view.setPadding(
            leftPadding,
            view.paddingTop,
            rightPadding,
            bottomPadding)

        val liftOnScrollFromInsets = e.a
        if (liftOnScrollFromInsets) {
            // Store the bottom of the gesture insets
            behavior.m = gestureInsets.d
        }
        // If bottom padding is applied or the gesture inset was stored, refresh the behavior
        if (behavior.o || liftOnScrollFromInsets) {
            behavior.I()
        }
        return insets
    }

    /**
     * Returns true early, adding no span, when bit 4 of the weight's c is set. Otherwise the first
     * span wraps the text once, reusing a Spannable as is and copying anything else into a
     * SpannableString. Later calls add to that same wrapper, which getResult returns.
     */
    override fun b(paramText: CharSequence, paramStart: Int, paramEnd: Int, paramWeight: v_2): Boolean {
        if ((paramWeight.c and 4) > 0) return true
        if (contents == null) {
            contents = v2.y_2(if (paramText is Spannable) paramText else SpannableString(paramText))
        }
        (host as q4.d_2).javaClass
        val w_ = w_2(paramWeight)
        (contents as v2.y_2).setSpan(w_, paramStart, paramEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return true
    }

    override fun c(name : x.b, time : Any?): Any? {
        return (contents as w7.e).invoke(name, time)
    }

    /**
     * Reports and throws for a node whose w() is false before the set in host is touched; remove
     * applies the same check.
     */
    fun add(node: u0.q_2) {
        if (!node.w()) {
            w3.q_2.T("DepthSortedSet.add called on an unattached node")
            throw NullPointerException()
        }
        (host as z0_2).add(node)
    }

    /**
     * Lets the wrapped callback react first. It then cancels the pending E callback, replaces any
     * running F animation with a new one on C targeting 0, clears B and refreshes the delegate.
     */
    fun onDestroyActionMode(mode: g.a_2) {
        val wrapper = contents as ActionModeCallbackWrapper
        (wrapper.callback as ActionMode.Callback).onDestroyActionMode(wrapper.wrap(mode))
        val delegate = host as c0_2
        if (delegate.D != null) {
            delegate.s.decorView.removeCallbacks(delegate.E)
        }
        if (delegate.C != null) {
            val current = delegate.F
            current?.b()
            val animator = w0.a(delegate.C)
            animator.a(0.0f)
            // F keeps the new animator, so a later call can stop it through b() before starting
            // its own.
            delegate.F = animator
            animator.d(d.s_2(this, 2))
        }
        delegate.B = null
        val group = delegate.H
        val viewCompatState = w0.a
        i0_2.c(group)
        delegate.I()
    }

    fun onPrepareActionMode(mode: g.a_2, menu: Menu): Boolean {
        val group = (host as c0_2).H
        val viewCompatState = w0.a
        i0_2.c(group)
        val wrapper = contents as ActionModeCallbackWrapper
        val callback = wrapper.callback as ActionMode.Callback
        val wrappedMode = wrapper.wrap(mode)
        val menus = wrapper.menus as e0_2
        // Each platform menu is wrapped once and cached in menus, so repeated prepare calls hand
        // the callback the same wrapper object.
        var wrappedMenu = menus.get(menu) as Menu?
        if (wrappedMenu == null) {
            wrappedMenu = h.c0_2(wrapper.context as Context, menu as h.n_2)
            menus.put(menu, wrappedMenu)
        }
        return callback.onPrepareActionMode(wrappedMode, wrappedMenu)
    }

    override fun get(): Any {
        // Builds a new l5.i_2 on each call from two l6.e values, the value fetched from the
        // contents provider, and the host provider, which may be null.
        val state = l6.e(24, false)
        val microsecond = l6.e(23, false)
        val prefValues = (contents as i7.a_2).get()
        val foundWorkSpecIds = host as i7.a_2?
        return l5.i_2(state, microsecond, l5.a_2.f, prefValues as l5.k_2?, foundWorkSpecIds)
    }

    override fun getResult(): v2.y_2? {
        return contents as v2.y_2?
    }

    fun remove(node: u0.q_2): Boolean {
        if (!node.w()) {
            w3.q_2.T("DepthSortedSet.remove called on an unattached node")
            throw NullPointerException()
        }
        // Returns what the set in host reports for the removal.
        return (host as z0_2).remove(node)
    }

    /**
     * Calls the cached static method with a null receiver and the arguments (target class, Object
     * class), then casts the result to the target class. Any failure, including the cast, is
     * rethrown wrapped in j1_2.
     */
    override fun newInstance(): Any? {
        try {
           val targetClass = contents as Class<*>
            val args = arrayOf<Class<*>>(targetClass, Any::class.java)
            val method = host as Method
            return targetClass.cast(method.invoke(null, *args))
        }catch (e: Exception) {throw j1_2(e)}
    }

    override fun toString(): String {
        // Only type 7 prints the set in host; every other type falls back to the default Object
        // text.
        when (type) {
            7 -> {
                return (host as z0_2).toString()
            }
        }
        return super.toString()
    }

    companion object {
        // Visits the node and, recursively, all of its children
        @JvmStatic
        fun dispatchOnPositionedCallbacks(node: u0.q_2) {
            val layoutState = node.u
            if (layoutState.b == 5 && !layoutState.d && !layoutState.c && !node.A && node.x()) {
                // The walk starts at node.t.f, follows the e links and stops at the first element
                // whose c lacks bit 0x100. If the first element already lacks it, the loop is
                // skipped entirely.
                val first = node.t.f as a0.c_2
                if ((first.c and 0x100) != 0) {
                    var current: a0.c_2? = first
                    while (current != null) {
                        if ((current.b_2 and 0x100) != 0) {
                            val candidate: a0.c_2 = current
                            if (candidate is u0.b) {
                                u0.t_2.k(candidate, 256)
                                if (candidate.m == null) {
                                    throw NullPointerException("null cannot be cast to non-null type androidx.compose.ui.layout.OnGloballyPositionedModifier")
                                }
                                throw ClassCastException()
                            }
                        }
                        if ((current.c and 0x100) == 0) {
                            break
                        }
                        current = current.e
                    }
                }
            }
            var index = 0
            // z is cleared for every visited node, whether or not the scan above ran, before its
            // children are visited in order.
            node.z = false
            val children = node.p()
            val size = children.j
            // The size check guards the do-while, so a node without children never indexes into
            // items.
            if (size > 0) {
                val items = children.h
                do {
                    dispatchOnPositionedCallbacks(items[index] as u0.q_2)
                } while (++index < size)
            }
        }
    }
}
