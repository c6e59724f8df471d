/*
 * Holds Android Resources in a singleton, so code without a Context can look up strings and colors
 * by id. setResources must be called before any lookup, or the lateinit field throws.
 */
package app.resources

import android.content.res.Resources

object StringResources : ResourceProvider {

    private lateinit var resources: Resources

    fun setResources(resources: Resources) {
        this.resources = resources
    }

    override fun getString(id:Int): String = resources.getString(id)

    override fun getString(id: Int, vararg formatArgs: Any?): String = getFormattedString(id, *formatArgs)

    override fun getColor(id:Int):Int = resources.getColor(id,null)

    override fun getFormattedString(id: Int,vararg formatArgs: Any?): String = resources.getString(id,*formatArgs)
}
