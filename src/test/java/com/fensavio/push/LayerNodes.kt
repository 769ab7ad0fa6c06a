/*
 * Reads Compose semantics nodes from every layer of an activity's compose scene by reflection,
 * then finds nodes by text and invokes their click actions. nodes walks from composeScene to its
 * scene, the scene's layers and each layer's owner, and asks each owner for its SemanticsOwner;
 * hasText and click search the combined list.
 */
package com.fensavio.push

import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsOwner
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull

/** Semantics of the scene's layers (dialogs and popups), which ScreenHost's main-layer view does not reach. */
object LayerNodes {
    /**
     * Searches the class and then each superclass, since the field may be declared on a parent;
     * fails with IllegalStateException when none has it.
     */
    private fun field(target: Any, name: String): Any {
        var type: Class<*>? = target.javaClass
        while (type != null) {
            type.declaredFields.firstOrNull { it.name == name }?.let { it.isAccessible = true; return it.get(target) }
            type = type.superclass
        }
        error("No field $name in ${target.javaClass}")
    }

    fun nodes(activity: ComponentActivity): List<SemanticsNode> {
        val scene = field(activity.composeScene!!, "scene")
        // Merged semantics put a button's label text on its clickable node, which is what click
        // relies on.
        return (field(scene, "layers") as List<*>).flatMap { layer ->
            val owner = field(layer!!, "owner")
            (owner.javaClass.getMethod("getSemanticsOwner").invoke(owner) as SemanticsOwner).getAllSemanticsNodes(mergingEnabled = true)
        }
    }

    private fun SemanticsNode.texts(): List<String> = config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()

    fun hasText(activity: ComponentActivity, text: String) = nodes(activity).any { text in it.texts() }

    fun click(activity: ComponentActivity, text: String) = click(activity) { it == text }

    fun click(activity: ComponentActivity, matches: (String) -> Boolean) {
        // Takes the first node carrying both a matching text and an OnClick action; with none,
        // first throws NoSuchElementException and the test fails.
        val node = nodes(activity).first { n -> n.texts().any(matches) && n.config.getOrNull(SemanticsActions.OnClick) != null }
        node.config[SemanticsActions.OnClick].action!!.invoke()
    }
}
