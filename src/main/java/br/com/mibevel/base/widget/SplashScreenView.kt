/*
 * Inflates the splash layout and walks its whole view tree depth first without recursion, clearing
 * the background of every descendant tagged "noShimmer". If the root itself carries that tag, it
 * skips the walk.
 */
package br.com.mibevel.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

import br.com.mibevel.base.R

import java.util.Stack

/*
*
*  Somente adicionado o valor noShimmer para a tag dos elementos que não precisam receber o shimmer
*
* **/
class SplashScreenView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
        FrameLayout(context, attrs, defStyle) {

    /**
     * Pairs a group with the index of its next child to visit, so a traversal can resume after
     * returning from a subtree.
     */
    class StackItem(val view: ViewGroup, var position: Int = 0)

    init {
        FrameLayout.inflate(context, R.layout.view_splash_screen, this)

        if (this.tag != "noShimmer") {
            val stack = Stack<StackItem>()
            var node = StackItem(this, 0)

            // The loop runs while the current group has unvisited children or a parent is waiting
            // on the stack. For a root with children [A, B], where A holds one child, it visits A,
            // descends, visits A's child, pops back to the root, visits B, and then ends.
            while (!stack.empty() || node.view.childCount > node.position) {
                if (node.view.childCount > node.position) {
                    // The post-increment moves the resume index past this child before any
                    // descent.
                    val child = node.view.getChildAt(node.position++)

                    if (child.tag == "noShimmer")
                        child.background = null

                    if (child is ViewGroup) {
                        stack.push(node)
                        node = StackItem(child, 0)
                    }
                } else {
                    // Resumes the parent at the index saved before descending.
                    node = stack.pop()
                }
            }

            invalidate()
        }

    }
}
