/*
 * Groups the toolbar, label, text box and per-ButtonType button customizations with an optional
 * style resource theme.
 */
package co.solvilix.android.threeds.customization

import androidx.annotation.StyleRes

data class UiCustomization(
    val toolbarCustomization: ToolbarCustomization,
    val labelCustomization: LabelCustomization,
    val textBoxCustomization: TextBoxCustomization,
    val buttonCustomizations: Map<ButtonType, ButtonCustomization>,
    @StyleRes val theme: Int? = null
)
