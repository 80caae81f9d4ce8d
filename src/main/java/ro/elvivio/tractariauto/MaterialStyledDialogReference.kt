package ro.elvivio.tractariauto

import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Property reference to the mMaterialStyledDialog property of [ClientActivity].
 */
internal class MaterialStyledDialogReference(activity: ClientActivity) : MutablePropertyReference0(activity) {
    /**
     * Owner, name and signature identify the mMaterialStyledDialog property for Kotlin reflection.
     * The signature must match the getter's JVM descriptor.
     */
    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(ClientActivity::class.java)
    }
    override val name: String get() {
        return "mMaterialStyledDialog"
    }
    override fun getSignature(): String {
        return "getMMaterialStyledDialog()Lcom/github/javiersantos/materialstyleddialogs/MaterialStyledDialog;"
    }
    /**
     * get and set act on the bound receiver, which must be a ClientActivity.
     */
    override fun get(): Any? {
        return (receiver as ClientActivity).mMaterialStyledDialog
    }
    override fun set(value: Any?) {
        (receiver as ClientActivity).mMaterialStyledDialog =
            value as MaterialStyledDialog
    }
}
