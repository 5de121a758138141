/*
 * Converts sp to pixels through a FontScaleConverter and the screen density, and gives the class
 * value equality over density, fontScale and converter.
 */
package ui.units

import fontscale.FontScaleConverter

class DensityWithConverter(
    override val density: Float,
    override val fontScale: Float,
    val converter: FontScaleConverter
) : Density {
    override fun toPx(sp: Long): Float {
        // Fails fast unless the packed TextUnit is Sp.
        check(TextUnit(sp).type == TextUnitType.Sp) { "Only Sp can convert to Px" }
        // Scales nonlinearly before applying density; for example, 16sp mapped to 20 at density 2
        // gives 40px.
        return converter.convert(TextUnit(sp).value) * density
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DensityWithConverter) return false

        // compareTo treats NaN as equal to itself and 0f as unequal to -0f, which matches
        // Float.hashCode.
        if (density.compareTo(other.density) != 0) return false
        if (fontScale.compareTo(other.fontScale) != 0) return false
        if (converter != other.converter) return false

        return true
    }

    override fun hashCode(): Int {
        var result = density.hashCode()
        result = 31 * result + fontScale.hashCode()
        result = 31 * result + converter.hashCode()
        return result
    }

    override fun toString(): String =
        "DensityWithConverter(density=$density, fontScale=$fontScale, converter=$converter)"

}
