/*
 * Exposes DriverActivity's mMaterialStyledDialog as a Kotlin property reference bound to one
 * activity instance. get and set go straight to that receiver's field, while name, owner and
 * signature describe the property for reflection.
 */
package ro.elvivio.tractariauto

import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class DriverMaterialStyledDialogReference(activity: DriverActivity) : MutablePropertyReference0(activity) {
    override fun get(): Any? {
        return (receiver as DriverActivity).mMaterialStyledDialog
    }

    /**
     * The cast is to a non-null MaterialStyledDialog, so passing null or another type throws.
     */
    override fun set(value: Any?) {
        (receiver as DriverActivity).mMaterialStyledDialog = value as MaterialStyledDialog
    }

    override val name: String
        get() = "mMaterialStyledDialog"

    override fun getOwner(): KDeclarationContainer =
        Reflection.getOrCreateKotlinClass(DriverActivity::class.java)

    override fun getSignature(): String =
        "getMMaterialStyledDialog()Lcom/github/javiersantos/materialstyleddialogs/MaterialStyledDialog;"
}
