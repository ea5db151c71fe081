/*
 * Walks an object's properties by reflection, recursing into list elements and nested
 * MessageExtension or ImageInfo values. It then checks each property against the annotations on
 * its Java backing field. The first failing check throws and stops everything, and
 * ConditionalInvocation runs only after all properties pass.
 */
package co.solvilix.android.threeds.data.validation

import co.solvilix.android.threeds.data.ImageInfo
import co.solvilix.android.threeds.data.conditional.ConditionalInvocation
import co.solvilix.android.threeds.data.models.MessageExtension
import java.lang.reflect.Field
import kotlin.reflect.KProperty1
import kotlin.reflect.full.memberProperties

class Validator {
    fun <T : Any> validate(instance: T) {
        val properties = instance::class.memberProperties
        // Annotations are read from the backing fields, matched by name, and properties with no
        // such field are skipped.
        val rawFields = instance.javaClass.declaredFields
        for (field in properties) {
            val property = field as KProperty1<Any, *>
            // Null properties get no checks at all, not even NotEmpty or UUID.
            val value = property.get(instance) ?: continue
            // Every non-null list element is validated recursively, whatever its class.
            when (value) {
                is List<*> -> value.map { it?.let { validate(it) } }
            }
            // The runtime class must match exactly, so subclasses are not recursed into.
            if (validatableClasses.contains(value.javaClass)) {
                validate(value)
            }
            val rawField = rawFields.find { it.name == property.name } ?: continue
            validate(rawField, instance, property)
        }

        ConditionalInvocation<T>().invoke(instance)
    }

    private val validatableClasses: List<Class<*>> by lazy {
        listOf(
            MessageExtension::class.java,
            ImageInfo::class.java
        )
    }

    // Runs the validator matching each validation annotation present on the backing field.
    private fun validate(
        field: Field,
        instance: Any,
        property: KProperty1<Any, *>
    ) {
        // The checks run in this fixed order, so when several would fail, the earliest one's error
        // is thrown.
        field.getAnnotation(MaxLength::class.java)?.let {
            MaxLengthValidator<Any>(it, instance, property as KProperty1<Any, String>)()
        }
        field.getAnnotation(Length::class.java)?.let {
            LengthValidator<Any>(it, instance, property as KProperty1<Any, String>)()
        }
        if (field.isAnnotationPresent(UUID::class.java)) {
            UUIDValidator<Any>(instance, property as KProperty1<Any, String>)()
        }
        if (field.isAnnotationPresent(NotEmpty::class.java)) {
            NotEmptyValidator<Any>(instance, property as KProperty1<Any, String>)()
        }
        field.getAnnotation(Equal::class.java)?.let {
            EqualValidator<Any>(it, instance, property)()
        }
        field.getAnnotation(MaxItem::class.java)?.let {
            MaxItemValidator<Any>(it, instance, property as KProperty1<Any, List<Any>>)()
        }
    }
}
