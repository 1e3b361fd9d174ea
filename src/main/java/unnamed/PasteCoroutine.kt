/*
 * Applies a cut (mode 0) or a paste (any other mode) to the value held by a
 * TextSelectionController. Both rebuild the text from the parts that TextSlices.before and
 * TextSlices.after return, with the pasted text placed between them for a paste. They then set a
 * collapsed cursor, clear the selection handles and set editHistory.forceSnapshot. Pasted Spanned
 * text keeps its styles: Annotation spans keyed androidx.compose.text.SpanStyle hold Base64
 * parcels that parseStyle turns into StyleSpec values.
 */
package unnamed

import android.os.Parcel
import android.text.Annotation
import android.text.Spanned
import android.util.Base64

class PasteCoroutine(
    private val mode: Int,
    private val state: TextSelectionController
) {
    suspend operator fun invoke() {
        when (mode) {
            0 -> cut()
            else -> paste()
        }
    }

    private suspend fun cut() {
        // With a collapsed selection there is nothing to cut, so the value stays as it is.
        if (SelectionRange.isCollapsed(state.currentValue().selection)) return

        val clipboard = state.clipboard
        // Without a clipboard the selection is still removed, just not copied.
        if (clipboard != null) {
            val clip = ClipConverter.toClip(TextSlices.selected(state.currentValue()))
            (clipboard as AndroidClipboardAccess).platform.manager.setPrimaryClip(clip.clipData)
        }

        val before = TextSlices.before(state.currentValue(), state.currentValue().styledText.text.length)
        val after = TextSlices.after(state.currentValue(), state.currentValue().styledText.text.length)
        val builder = StyledTextBuilder(before)
        builder.append(after)
        val remaining = builder.build()
        // The cursor goes to the lower end of the selection, so a selection from 7 back to 3
        // leaves the cursor at 3.
        val cursor = SelectionRange.min(state.currentValue().selection)
        // Packing the same offset twice gives a collapsed range, so no text stays selected.
        state.onValueChange(TextSelectionController.createValue(remaining, RangePacker.pack(cursor, cursor)))
        state.setHandleState(HandleMode.None)
        state.editHistory.forceSnapshot = true
    }

    private suspend fun paste() {
        val clipboard = state.clipboard ?: return
        // A missing clipboard or an empty primary clip ends the paste with the value unchanged.
        val clip = (clipboard as AndroidClipboardAccess).platform.manager.primaryClip?.let { ClipContent(it) } ?: return
        // Only the first clip item is pasted.
        val itemAt = clip.clipData.getItemAt(0) ?: return

        // Spanned text can carry style annotations; any other CharSequence is pasted as plain
        // text.
        val pasted = when (val text = itemAt.text) {
            null -> return
            is Spanned -> parseAnnotated(text)
            else -> StyledText(text.toString())
        }

        val before = TextSlices.before(state.currentValue(), state.currentValue().styledText.text.length)
        val builder = StyledTextBuilder(before)
        builder.append(pasted)
        val joined = builder.build()
        val after = TextSlices.after(state.currentValue(), state.currentValue().styledText.text.length)
        val fullBuilder = StyledTextBuilder(joined)
        fullBuilder.append(after)
        val combined = fullBuilder.build()

        val start = SelectionRange.min(state.currentValue().selection)
        // The cursor lands right after the pasted text: pasting 5 characters into a selection
        // starting at 4 puts it at 9.
        val cursor = pasted.text.length + start
        state.onValueChange(TextSelectionController.createValue(combined, RangePacker.pack(cursor, cursor)))
        state.setHandleState(HandleMode.None)
        state.editHistory.forceSnapshot = true
    }

    private fun parseAnnotated(spanned: Spanned): StyledText {
        // Only Annotation spans are read; other span types in the clip are dropped.
        val spans = spanned.getSpans(0, spanned.length, Annotation::class.java)
        val list = buildList<StyledRange> {
            for (annotation in spans) {
                // Annotations with any other key are ignored.
                if (annotation.key != "androidx.compose.text.SpanStyle") continue
                val start = spanned.getSpanStart(annotation)
                val end = spanned.getSpanEnd(annotation)
                // The annotation value is a Base64-encoded parcel holding the style fields
                val parcel = Parcel.obtain()
                val bytes = Base64.decode(annotation.value, Base64.DEFAULT)
                parcel.unmarshall(bytes, 0, bytes.size)
                // unmarshall leaves the read position at the end of the data, so it must be
                // rewound or nothing would be read.
                parcel.setDataPosition(0)
                add(StyledRange(parseStyle(parcel), start, end))
                parcel.recycle()
            }
        }
        // The style ranges keep the span offsets of the clip text, so they line up with the plain
        // string.
        return StyledText(spanned.toString(), list)
    }

    /**
     * Fields whose tag never appears keep their UNSPECIFIED or null defaults.
     */
    private fun parseStyle(parcel: Parcel): StyleSpec {
        var color = ColorValues.UNSPECIFIED
        var fontSize = TextUnitValues.UNSPECIFIED
        var fontWeight: WeightSpec? = null
        var fontStyle: SlantSpec? = null
        var background = ColorValues.UNSPECIFIED
        var fontSynthesis: SynthesisSpec? = null
        var fontFamily: String? = null
        var letterSpacing = TextUnitValues.UNSPECIFIED
        var baselineShift: ShiftSpec? = null
        var textGeometricTransform: TransformSpec? = null
        var shadow: ShadowSpec? = null
        var textDecoration: DecorationSpec? = null

        // Each field is a tag byte followed by its value; a truncated value stops the parsing
        loop@ while (parcel.dataAvail() > 1) {
            // A tag with no matching branch consumes only its tag byte, and the next byte is read
            // as a tag.
            when (parcel.readByte().toInt()) {
                1 -> {
                    // A color is a full 8-byte long.
                    if (parcel.dataAvail() < 8) break@loop
                    color = parcel.readLong()
                }
                2 -> {
                    // Five bytes cover one unit byte plus a 4-byte float. Unit 1 or 2 places a
                    // mask at bit 32 or 33 for TextUnitFactory.create, and any other unit gives
                    // UNSPECIFIED.
                    if (parcel.dataAvail() < 5) break@loop
                    val unitByte = parcel.readByte().toInt()
                    val unitMask = when (unitByte) {
                        1 -> 0x1_0000_0000L
                        2 -> 0x2_0000_0000L
                        else -> 0L
                    }
                    fontSize = if (unitMask == 0L) TextUnitValues.UNSPECIFIED else TextUnitFactory.create(parcel.readFloat(), unitMask)
                }
                3 -> {
                    if (parcel.dataAvail() < 4) break@loop
                    fontWeight = WeightSpec(parcel.readInt())
                }
                4 -> {
                    if (parcel.dataAvail() < 1) break@loop
                    // Byte 1 maps to 1 and every other byte maps to 0.
                    fontStyle = SlantSpec(if (parcel.readByte().toInt() == 1) 1 else 0)
                }
                5 -> {
                    if (parcel.dataAvail() < 1) break@loop
                    // The stored byte is remapped: 0 gives 0, 1 gives 0xFFFF, 2 gives 1, 3 gives
                    // 2, and anything else gives 0.
                    val mask = when (parcel.readByte().toInt()) {
                        0 -> 0
                        1 -> 0xFFFF
                        2 -> 1
                        3 -> 2
                        else -> 0
                    }
                    fontSynthesis = SynthesisSpec(mask)
                }
                // There is no length check here; readString reads whatever string data follows.
                6 -> fontFamily = parcel.readString()
                7 -> {
                    // Uses the same unit-byte-plus-float layout as tag 2.
                    if (parcel.dataAvail() < 5) break@loop
                    val unitByte = parcel.readByte().toInt()
                    val unitMask = when (unitByte) {
                        1 -> 0x1_0000_0000L
                        2 -> 0x2_0000_0000L
                        else -> 0L
                    }
                    letterSpacing = if (unitMask == 0L) TextUnitValues.UNSPECIFIED else TextUnitFactory.create(parcel.readFloat(), unitMask)
                }
                8 -> {
                    if (parcel.dataAvail() < 4) break@loop
                    baselineShift = ShiftSpec(parcel.readFloat())
                }
                9 -> {
                    if (parcel.dataAvail() < 8) break@loop
                    // The two floats are passed in the order they are read.
                    textGeometricTransform = TransformSpec(parcel.readFloat(), parcel.readFloat())
                }
                10 -> {
                    if (parcel.dataAvail() < 8) break@loop
                    background = parcel.readLong()
                }
                11 -> {
                    if (parcel.dataAvail() < 4) break@loop
                    // Bit 0 means underline and bit 1 means strikethrough. Flags 3 set both, so
                    // their masks are ORed into one DecorationSpec.
                    val flags = parcel.readInt()
                    val underline = flags and 1 != 0
                    val strikethrough = flags and 2 != 0
                    textDecoration = when {
                        underline && strikethrough -> {
                            val decorations = listOf(DecorationSpec.STRIKETHROUGH, DecorationSpec.UNDERLINE)
                            var mask = 0
                            for (decoration in decorations) {
                                mask = mask or decoration.mask
                            }
                            DecorationSpec(mask)
                        }
                        strikethrough -> DecorationSpec.STRIKETHROUGH
                        underline -> DecorationSpec.UNDERLINE
                        else -> DecorationSpec.NONE
                    }
                }
                12 -> {
                    // Twenty bytes are an 8-byte color followed by three floats: offset x, offset
                    // y and blur.
                    if (parcel.dataAvail() < 20) break@loop
                    val shadowColor = parcel.readLong()
                    val offsetX = parcel.readFloat()
                    val offsetY = parcel.readFloat()
                    // x in the high 32 bits, y in the low 32 bits
                    val offset = (offsetX.toRawBits().toLong() shl 32) or (offsetY.toRawBits().toLong() and 0xffffffffL)
                    val blur = parcel.readFloat()
                    shadow = ShadowSpec(blur, shadowColor, offset)
                }
            }
        }

        // The two null arguments are fields this parcel format never carries.
        return StyleSpec(
            color,
            fontSize,
            fontWeight,
            fontStyle,
            fontSynthesis,
            null,
            fontFamily,
            letterSpacing,
            baselineShift,
            textGeometricTransform,
            null,
            background,
            textDecoration,
            shadow,
        )
    }
}
