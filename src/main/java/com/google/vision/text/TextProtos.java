/*
 * Defines TextAnnotation and its nested message types, each of which reads and writes itself in
 * the protocol buffer wire format through the nano runtime. Reading enters at a message's
 * mergeFrom. It pulls tags from a CodedInputByteBufferNano and dispatches on each one, creating
 * nested messages as they first appear and descending into them through readMessage; tags that no
 * case handles are kept by the ExtendableMessageNano base. Writing is a two-step path. First
 * computeSerializedSize, whose result the runtime caches in cachedSize, then writeTo, which emits
 * the same non-null fields in ascending field number before the base class appends the kept
 * unknown fields. Optional scalars are boxed so that null means absent, and repeated fields start
 * as shared empty arrays that merging replaces with newly built ones.
 */
package com.google.vision.text;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Every message class here keeps three methods in step. computeSerializedSize() sums the size of the set fields,
 * mergeFrom reads fields by tag, and writeTo writes them. A field added to or removed from one of the
 * three must change in the other two with the same field number, or the size will not match what
 * is written.
 */
public interface TextProtos
{

	/**
	 * Top-level message with sixteen fields numbered 1 to 16: nested messages, a repeated Entity
	 * list at field 4, a string at field 7, an int64 at field 3 and a range-checked int32 at field
	 * 8. Every field is optional, and a null field or an empty array is simply left off the wire.
	 */
	public static final class TextAnnotation extends ExtendableMessageNano<TextAnnotation>
	{
		/**
		 * Message fields start null and mergeFrom creates them the first time their tag appears; a
		 * later occurrence of the same tag merges into that same instance instead of replacing it.
		 */
		public Locale2 locale = null;
		public Entity entity = null;
		/**
		 * Boxed so that null can mean absent. Both the size pass and writeTo skip it only when
		 * null, so an explicit zero is still written.
		 */
		public Long timestamp = null;
		/**
		 * Starts as the zero-length array shared by every holder of Entity.emptyArray(). mergeFrom
		 * builds a new array rather than writing into it, so the shared instance stays empty.
		 */
		public Entity[] entities = Entity.emptyArray();
		public Layout2 layout = null;
		public Property2 property = null;
		public String text = null;
		/**
		 * Has no initializer, but as an object field it still starts null. mergeFrom assigns it
		 * only one of the values its case accepts.
		 */
		public Integer direction;
		public Style style = null;
		public Geometry geometry = null;
		public Span spans = null;
		public Relation relations = null;
		public Feature features = null;
		public Structure structure = null;
		public Confidence confidence = null;
		public Pages pages = null;

		/**
		 * Seven optional fields numbered 1 to 7: two int32 varints, three floats stored as fixed
		 * 32-bit values, a repeated Dimension list at field 2 and a nested Palette at field 7.
		 */
		public static final class Style extends ExtendableMessageNano<Style>
		{
			public Integer fontSize = null;
			public Dimension[] margins = Dimension.emptyArray();
			public Integer weight = null;
			public Float spacing = null;
			public Float lineHeight = null;
			public Float letterSpacing = null;
			public Palette palette = null;

			/**
			 * A null unknownFieldData means no unknown fields are held yet. A cachedSize of -1
			 * marks the size as not yet computed, so the first size request runs
			 * computeSerializedSize.
			 */
			public Style()
			{
				unknownFieldData = null;
				cachedSize = -1;
			}

			@Override
			protected final int computeSerializedSize()
			{
				// The base class contributes the bytes of stored unknown fields and extensions, so
				// fields kept during parsing count toward the total and are written back by
				// writeTo.
				int r = super.computeSerializedSize();
				// An int32 is a varint after a one-byte tag here. A negative value is
				// sign-extended to ten bytes, so a fontSize of -1 costs 11 bytes in all.
				if (this.fontSize != null)
					r += CodedOutputByteBufferNano.computeInt32Size(1, this.fontSize);
				// Each non-null margin adds its tag, a length prefix and its body as field 2. Null
				// elements are skipped here, and writeTo skips the same ones, so the counted size
				// equals the written size.
				if (this.margins != null
						&& this.margins.length > 0)
					for (int i = 0; i < this.margins.length; i++)
					{
						final Dimension element = this.margins[i];
						if (element != null)
						{
							r += CodedOutputByteBufferNano
									.computeMessageSize(2, element);
						}
					}
				if (this.weight != null)
					r += CodedOutputByteBufferNano.computeInt32Size(3, this.weight);
				// A float costs its tag plus four fixed bytes whatever its value. Field 4 has a
				// one-byte tag, so a set spacing adds exactly 5 bytes.
				if (this.spacing != null)
 {
					this.spacing.floatValue();
					r += CodedOutputByteBufferNano.computeFloatSize(4, this.spacing);
				}
				if (this.lineHeight != null)
 {
					this.lineHeight.floatValue();
					r += CodedOutputByteBufferNano.computeFloatSize(5, this.lineHeight);
				}
				if (this.letterSpacing != null)
 {
					this.letterSpacing.floatValue();
					r += CodedOutputByteBufferNano.computeFloatSize(6, this.letterSpacing);
				}
				if (this.palette != null)
					r += CodedOutputByteBufferNano.computeMessageSize(7, this.palette);
				return r;
			}

			@Override
			public final MessageNano mergeFrom(final CodedInputByteBufferNano in) throws IOException
			{
				// Reads one tag per pass. The tag 0 case and a false return from storeUnknownField
				// are the two ways out of the loop, apart from an IOException thrown by the input.
				while (true)
				{
					// A tag is the field number times eight plus the wire type. For example, 8 is
					// field 1 as a varint (1*8+0), and 18 is field 2 as a length-delimited value
					// (2*8+2).
					final int tag = in.readTag();
					switch (tag)
					{
						// readTag yields 0 at the end of the buffer, or at the limit that
						// readMessage sets for a nested message. Either way this message is
						// complete.
						case 0:
							return this;
						case 8:
							this.fontSize = in.readInt32();
							break;
						case 18:
							// Grow the array by the run of repeated entries that follows.
							int marginCount = WireFormatNano.getRepeatedFieldArrayLength(in, 18);
							// Entries already present are kept and the new run is appended after
							// them. With 2 margins present and a run of 3, the new array has 5
							// slots: copying fills 0 and 1, the loop fills 2 and 3, and the read
							// after the loop fills 4.
							int index = this.margins == null ? 0
									: this.margins.length;
							Dimension[] newMargins = new Dimension[marginCount + index];
							if (index != 0)
 {
								System.arraycopy(this.margins, 0, newMargins, 0, index);
							}

							// Every pass except the last reads one Dimension and then consumes the
							// next tag, which the counted run makes another 18. The last element
							// is read after the loop, so the tag that follows the run is left for
							// the outer readTag.
							for (;
									index < newMargins.length - 1;
									index++) {
								// readMessage bounds the nested parse by the element's length
								// prefix, so the Dimension's own mergeFrom sees tag 0 at that
								// element's end and not at the end of the buffer.
								newMargins[index] = new Dimension();
								in.readMessage(newMargins[index]);
								in.readTag();
							}
							newMargins[index] = new Dimension();
							in.readMessage(newMargins[index]);
							// The field is replaced only after every element has been read. If an
							// IOException is thrown part way through, the previous array is left
							// in place.
							this.margins = newMargins;
							break;
						case 24:
							this.weight = in.readInt32();
							break;
						// 37 = 4*8+5: field 4 with wire type 5. Four little-endian bytes are read
						// and their bit pattern is reinterpreted as a float, with no range check.
						case 37:
							this.spacing = Float
									.intBitsToFloat(in.readRawLittleEndian32());
							break;
						case 45:
							this.lineHeight = Float.intBitsToFloat(in
									.readRawLittleEndian32());
							break;
						case 53:
							this.letterSpacing = Float.intBitsToFloat(in
									.readRawLittleEndian32());
							break;
						// A second occurrence of field 7 merges into the existing Palette instead
						// of replacing it. Its set fields overwrite the old ones, and its swatches
						// are appended.
						case 58:
							if (this.palette == null)
								this.palette = new Palette();
							in.readMessage(this.palette);
							break;
						// Tags for undeclared field numbers, or for a declared number arriving
						// with another wire type, are stored by the base class so that writeTo can
						// re-emit them. A false return, such as for an end-group tag, stops this
						// message.
						default:
							if (!super.storeUnknownField(in, tag))
								return this;
							break;
					}
				}
			}

			/**
			 * Emits only non-null fields, using the same tests as computeSerializedSize, so the
			 * byte count that pass produced equals what is written here.
			 */
			@Override
			public final void writeTo(final CodedOutputByteBufferNano out) throws IOException
			{
				if (this.fontSize != null)
					out.writeInt32(1, this.fontSize);
				if (this.margins != null
						&& this.margins.length > 0)
					for (int i = 0; i < this.margins.length; i++)
					{
						final Dimension element = this.margins[i];
						if (element != null)
						{
							// writeMessage writes the element's length from its cached size before
							// the body. The element must therefore not change between the size
							// pass and this write, or the prefix will disagree with the bytes that
							// follow.
							out.writeMessage(2, element);
						}
					}
				if (this.weight != null)
					out.writeInt32(3, this.weight);
				if (this.spacing != null)
					out.writeFloat(4, this.spacing);
				if (this.lineHeight != null)
					out.writeFloat(5, this.lineHeight);
				if (this.letterSpacing != null)
					out.writeFloat(6, this.letterSpacing);
				if (this.palette != null)
					out.writeMessage(7, this.palette);
				// Stored unknown fields and extensions are appended after all declared fields,
				// matching the base-class share of the size.
				super.writeTo(out);
			}
		}

		/**
		 * An optional int32 count at field 1 and a repeated Swatch list at field 2. Nothing here
		 * compares count with the array length.
		 */
		public static final class Palette extends ExtendableMessageNano<Palette>
		{
			public Integer count = null;
			public Swatch[] swatches = Swatch.emptyArray();

			public static final class Swatch extends ExtendableMessageNano<Swatch>
			{
				/**
				 * A lazily created zero-length array shared by every Palette. It is volatile so
				 * that, once one thread sets it, other threads see the finished array.
				 */
				private static volatile Swatch[] swatchCache = null;
				/**
				 * Double-checked locking on the runtime's shared LAZY_INIT_LOCK. The
				 * unsynchronized read avoids the lock once the array exists, and the second check
				 * inside the lock stops two racing threads from each creating one.
				 */
				public static Swatch[] emptyArray()
				{
					if (swatchCache == null)
					{
						synchronized (InternalNano.LAZY_INIT_LOCK)
						{
							if (swatchCache == null)
								swatchCache = new Swatch[0];
						}
					}
					return swatchCache;
				}

				/**
				 * Five optional fields: int32 varints at fields 1, 3, 4 and 5, and a fixed 32-bit
				 * float at field 2.
				 */
				public Integer index = null;
				public Float score = null;
				public Integer red = null;
				public Integer green = null;
				public Integer blue = null;

				public Swatch()
				{
					unknownFieldData = null;
					cachedSize = -1;
				}

				@Override
				protected final int computeSerializedSize()
				{
					// Sums the sizes of the set fields. With only red set to 255, this is one tag
					// byte plus a two-byte varint, so 3.
					int r = super.computeSerializedSize();
					if (this.index != null)
						r += CodedOutputByteBufferNano.computeInt32Size(1, this.index);
					if (this.score != null)
 {
						this.score.floatValue();
						r += CodedOutputByteBufferNano.computeFloatSize(2, this.score);
					}
					if (this.red != null)
						r += CodedOutputByteBufferNano.computeInt32Size(3, this.red);
					if (this.green != null)
						r += CodedOutputByteBufferNano.computeInt32Size(4, this.green);
					if (this.blue != null)
						r += CodedOutputByteBufferNano.computeInt32Size(5, this.blue);
					return r;
				}

				@Override
				public final MessageNano mergeFrom(final CodedInputByteBufferNano in) throws IOException
				{
					while (true)
					{
						final int tag = in.readTag();
						switch (tag)
						{
							case 0:
								return this;
							case 8:
								this.index = in.readInt32();
								break;
							// 21 = 2*8+5: field 2, read as a fixed 32-bit float.
							case 21:
								this.score = Float.intBitsToFloat(in.readRawLittleEndian32());
								break;
							case 24:
								this.red = in.readInt32();
								break;
							case 32:
								this.green = in.readInt32();
								break;
							case 40:
								this.blue = in.readInt32();
								break;
							default:
								// A field number this class does not declare, such as 6, or a
								// known number with an unexpected wire type, arrives here and is
								// kept as unknown data.
								if (!super.storeUnknownField(in, tag))
									return this;
								break;
						}
					}
				}

				@Override
				public final void writeTo(final CodedOutputByteBufferNano out) throws IOException
				{
					if (this.index != null)
						out.writeInt32(1, this.index);
					if (this.score != null)
 {
						// Writes the tag and then four little-endian bytes of the float's bit
						// pattern, which is the 5 bytes the size pass counted for field 2.
						out.writeFloat(2, this.score.floatValue());
					}
					if (this.red != null)
						out.writeInt32(3, this.red);
					if (this.green != null)
						out.writeInt32(4, this.green);
					if (this.blue != null)
						out.writeInt32(5, this.blue);
					// Stored unknown fields and extensions go out last.
					super.writeTo(out);
				}
			}

			public Palette()
			{
				unknownFieldData = null;
				cachedSize = -1;
			}

			@Override
			protected final int computeSerializedSize()
			{
				// The Palette size counts each non-null swatch as a nested message at field 2,
				// plus the count varint when it is set.
				int r = super.computeSerializedSize();
				if (this.count != null)
					r += CodedOutputByteBufferNano.computeInt32Size(1, this.count);
				if (this.swatches != null && this.swatches.length > 0)
					for (int i = 0; i < this.swatches.length; i++)
					{
						final Swatch element = this.swatches[i];
						if (element != null)
						{
							r += CodedOutputByteBufferNano
									.computeMessageSize(2, element);
						}
					}
				return r;
			}

			@Override
			public final MessageNano mergeFrom(final CodedInputByteBufferNano in) throws IOException
			{
				while (true)
				{
					final int tag = in.readTag();
					switch (tag)
					{
						case 0:
							return this;
						case 8:
							this.count = in.readInt32();
							break;
						case 18:
							// Counts the run of tag-18 entries ahead of reading. Starting from the
							// shared empty array, index is 0; a run of 4 makes a 4-slot array, the
							// loop fills slots 0 to 2 and reads each following tag, and slot 3 is
							// read last.
							int swatchCount = WireFormatNano.getRepeatedFieldArrayLength(in,
									18);
							// A null array, which a caller can assign because the field is public,
							// is treated as holding no entries.
							int index = this.swatches == null ? 0 : this.swatches.length;
							Swatch[] newSwatches = new Swatch[swatchCount
									+ index];
							if (index != 0)
 {
								System.arraycopy(this.swatches,
										0, newSwatches, 0, index);
							}
							for (;
									index < newSwatches.length
											- 1;
									index++) {
								newSwatches[index] = new Swatch();
								in.readMessage(newSwatches[index]);
								in.readTag();
							}
							newSwatches[index] = new Swatch();
							in.readMessage(newSwatches[index]);
							this.swatches = newSwatches;
							break;
						default:
							if (!super.storeUnknownField(in, tag))
								return this;
							break;
					}
				}
			}

			@Override
			public final void writeTo(final CodedOutputByteBufferNano out)
					throws IOException
			{
				// Writes count, then each non-null swatch as its own length-delimited field-2
				// entry, in array order.
				if (this.count != null)
					out.writeInt32(1, this.count);
				if (this.swatches != null
						&& this.swatches.length > 0)
					for (int i = 0; i < this.swatches.length; i++)
					{
						final Swatch element = this.swatches[i];
						if (element != null)
						{
							out.writeMessage(2, element);
						}
					}
				super.writeTo(out);
			}
		}

		/**
		 * Two optional fields: an int32 kind at field 1, which mergeFrom limits to 0 through 3,
		 * and a string at field 2.
		 */
		public static final class Property2 extends
				ExtendableMessageNano<Property2>
		{
			public Integer kind;
			public String value = null;

			public Property2()
			{
				unknownFieldData = null;
				cachedSize = -1;
			}

			@Override
			protected final int computeSerializedSize()
			{
				int r = super.computeSerializedSize();
				if (this.kind != null)
					r += CodedOutputByteBufferNano.computeInt32Size(1, this.kind);
				if (this.value != null)
					r += CodedOutputByteBufferNano.computeStringSize(2, this.value);
				return r;
			}

			@Override
			public final MessageNano mergeFrom(final CodedInputByteBufferNano in) throws IOException
			{
				while (true)
				{
					final int tag = in.readTag();
					switch (tag)
					{
						case 0:
							return this;
						case 8:
							// Only 0 through 3 are kept. Any other number has already been
							// consumed from the input, so it is discarded and kind keeps its
							// previous value.
							int kindValue = in.readInt32();
							switch (kindValue)
							{
								case 0:
								case 1:
								case 2:
								case 3:
									this.kind = kindValue;
									// The continue here and the break below both return to
									// readTag, because nothing follows the inner switch. The only
									// difference between them is whether kind was assigned.
									continue;
							}
							break;
						case 18:
							this.value = in.readString();
							break;
						default:
							if (!super.storeUnknownField(in, tag))
								return this;
							break;
					}
				}
			}

			@Override
			public final void writeTo(final CodedOutputByteBufferNano out) throws IOException
			{
				// writeTo emits kind as stored, without the range check that mergeFrom applies. A
				// caller-set value of 9 is therefore written, then discarded when this class reads
				// it back.
				if (this.kind != null)
					out.writeInt32(1, this.kind);
				if (this.value != null)
					out.writeString(2, this.value);
				super.writeTo(out);
			}

		}

		/**
		 * Four optional nested messages at fields 1 to 4. Each is created the first time its tag
		 * is read.
		 */
		public static final class Layout2 extends ExtendableMessageNano<Layout2>
		{
			public Metrics metrics = null;
			public Flags flags = null;
			public Spacing spacing = null;
			public Margin margin = null;

			/**
			 * Seven optional fields: an int32 type, which mergeFrom keeps only for 0 through 4, a
			 * float, two bools, and three int64 varints at fields 5 to 7.
			 */
			public static final class Metrics extends ExtendableMessageNano<Metrics>
			{
				public Integer type;
				public Float ratio = null;
				public Boolean reversed = null;
				public Boolean rotated = null;
				public Long first = null;
				public Long second = null;
				public Long third = null;

				public Metrics()
				{
					unknownFieldData = null;
					cachedSize = -1;
				}

				@Override
				protected final int computeSerializedSize()
				{
					int r = super.computeSerializedSize();
					if (this.type != null)
						r += CodedOutputByteBufferNano.computeInt32Size(1, this.type);
					if (this.ratio != null)
 {
						this.ratio.floatValue();
						r += CodedOutputByteBufferNano.computeFloatSize(2, this.ratio);
					}
					if (this.reversed != null)
 {
						this.reversed.booleanValue();
						// A bool is a single varint byte after its tag, so each set flag adds 2
						// bytes.
						r += CodedOutputByteBufferNano.computeBoolSize(3, this.reversed);
					}
					if (this.rotated != null)
 {
						this.rotated.booleanValue();
						r += CodedOutputByteBufferNano.computeBoolSize(4, this.rotated);
					}
					// An int64 varint takes 1 to 10 bytes. A first of 300 encodes as two bytes,
					// 0xAC 0x02, so with the one-byte tag it costs 3.
					if (this.first != null)
						r += CodedOutputByteBufferNano.computeInt64Size(5, this.first);
					if (this.second != null)
						r += CodedOutputByteBufferNano.computeInt64Size(6, this.second);
					if (this.third != null)
						r += CodedOutputByteBufferNano.computeInt64Size(7, this.third);
					return r;
				}

				@Override
				public final MessageNano mergeFrom(final CodedInputByteBufferNano in) throws IOException
				{
					while (true)
					{
						final int tag = in.readTag();
						switch (tag)
						{
							case 0:
								return this;
							case 8:
								// Type values 0 to 4 are stored. Any other number is read and
								// dropped, so type keeps whatever it held before.
								final int value = in.readInt32();
								switch (value)
								{
									case 0:
									case 1:
									case 2:
									case 3:
									case 4:
										this.type = value;
										continue;
								}
								break;
							case 21:
								this.ratio = Float.intBitsToFloat(in.readRawLittleEndian32());
								break;
							case 24:
								// readBool treats any nonzero varint as true, so an input value of
								// 2 reads back as true and is written later as 1.
								this.reversed = in.readBool();
								break;
							case 32:
								this.rotated = in.readBool();
								break;
							case 40:
								this.first = in.readInt64();
								break;
							case 48:
								this.second = in.readInt64();
								break;
							case 56:
								this.third = in.readInt64();
								break;
							default:
								if (!super.storeUnknownField(in, tag))
									return this;
								break;
						}
					}
				}

				@Override
				public final void writeTo(final CodedOutputByteBufferNano out) throws IOException
				{
					if (this.type != null)
						out.writeInt32(1, this.type);
					if (this.ratio != null)
 {
						out.writeFloat(2, this.ratio.floatValue());
					}
					if (this.reversed != null)
 {
						out.writeBool(3, this.reversed.booleanValue());
					}
					if (this.rotated != null)
 {
						out.writeBool(4, this.rotated.booleanValue());
					}
					if (this.first != null)
						out.writeInt64(5, this.first);
					if (this.second != null)
						out.writeInt64(6, this.second);
					if (this.third != null)
						out.writeInt64(7, this.third);
					super.writeTo(out);
				}
			}

			/**
			 * Four optional fields: an int32 kind, which mergeFrom keeps only for 0, 1 or 2, two
			 * bools at fields 2 and 3, and an int32 priority at field 4.
			 */
			public static final class Flags extends ExtendableMessageNano<Flags>
			{
				public Integer kind;
				public Boolean enabled = null;
				public Boolean visible = null;
				public Integer priority = null;

				public Flags()
				{
					unknownFieldData = null;
					cachedSize = -1;
				}

				@Override
				protected final int computeSerializedSize()
				{
					int r = super.computeSerializedSize();
					if (this.kind != null)
						r += CodedOutputByteBufferNano.computeInt32Size(1, this.kind);
					if (this.enabled != null)
 {
						this.enabled.booleanValue();
						r += CodedOutputByteBufferNano.computeBoolSize(2, this.enabled);
					}
					if (this.visible != null)
 {
						this.visible.booleanValue();
						r += CodedOutputByteBufferNano.computeBoolSize(3, this.visible);
					}
					if (this.priority != null)
						r += CodedOutputByteBufferNano.computeInt32Size(4, this.priority);
					return r;
				}

				@Override
				public final MessageNano mergeFrom(final CodedInputByteBufferNano in) throws IOException
				{
					while (true)
					{
						final int tag = in.readTag();
						switch (tag)
						{
							case 0:
								return this;
							case 8:
								// Kind values outside 0 to 2 are consumed and discarded; the other
								// three fields accept any value.
								final int value = in.readInt32();
								switch (value)
								{
									case 0:
									case 1:
									case 2:
										this.kind = value;
										continue;
								}
								break;
							case 16:
								this.enabled = in.readBool();
								break;
							case 24:
								this.visible = in.readBool();
								break;
							case 32:
								this.priority = in.readInt32();
								break;
							default:
								if (!super.storeUnknownField(in, tag))
									return this;
								break;
						}
					}
				}

				@Override
				public final void writeTo(final CodedOutputByteBufferNano out) throws IOException
				{
					if (this.kind != null)
						out.writeInt32(1, this.kind);
					if (this.enabled != null)
 {
						out.writeBool(2, this.enabled.booleanValue());
					}
					if (this.visible != null)
 {
						out.writeBool(3, this.visible.booleanValue());
					}
					if (this.priority != null)
						out.writeInt32(4, this.priority);
					super.writeTo(out);
				}
			}

			/**
			 * Three optional fields: an int32 type, which mergeFrom keeps for 0 through 7, a bool
			 * at field 2 and an int32 count at field 3.
			 */
			public static final class Spacing extends ExtendableMessageNano<Spacing>
			{
				public Integer type;
				public Boolean flagged = null;
				public Integer count = null;

				public Spacing()
				{
					unknownFieldData = null;
					cachedSize = -1;
				}

				@Override
				protected final int computeSerializedSize()
				{
					int r = super.computeSerializedSize();
					if (this.type != null)
						r += CodedOutputByteBufferNano.computeInt32Size(1, this.type);
					if (this.flagged != null)
 {
						this.flagged.booleanValue();
						r += CodedOutputByteBufferNano.computeBoolSize(2, this.flagged);
					}
					if (this.count != null)
						r += CodedOutputByteBufferNano.computeInt32Size(3, this.count);
					return r;
				}

				@Override
				public final MessageNano mergeFrom(final CodedInputByteBufferNano in) throws IOException
				{
					while (true)
					{
						final int tag = in.readTag();
						switch (tag)
						{
							case 0:
								return this;
							case 8:
								// Eight type values, 0 to 7, are accepted. An 8 or a negative
								// number is read and ignored.
								final int value = in.readInt32();
								switch (value)
								{
									case 0:
									case 1:
									case 2:
									case 3:
									case 4:
									case 5:
									case 6:
									case 7:
										this.type = value;
										continue;
								}
								break;
							case 16:
								this.flagged = in.readBool();
								break;
							case 24:
								this.count = in.readInt32();
								break;
							default:
								if (!super.storeUnknownField(in, tag))
									return this;
								break;
						}
					}
				}

				@Override
				public final void writeTo(final CodedOutputByteBufferNano out) throws IOException
				{
					if (this.type != null)
						out.writeInt32(1, this.type);
					if (this.flagged != null)
 {
						out.writeBool(2, this.flagged.booleanValue());
					}
					if (this.count != null)
						out.writeInt32(3, this.count);
					super.writeTo(out);
				}
			}

			/**
			 * Two optional int32 fields. top is range-checked on input to 0, 1 or 2, while bottom
			 * takes any value.
			 */
			public static final class Margin extends ExtendableMessageNano<Margin>
			{
				public Integer top;
				public Integer bottom = null;

				public Margin()
				{
					unknownFieldData = null;
					cachedSize = -1;
				}

				@Override
				protected final int computeSerializedSize()
				{
					int r = super.computeSerializedSize();
					if (this.top != null)
						r += CodedOutputByteBufferNano.computeInt32Size(1, this.top);
					if (this.bottom != null)
						r += CodedOutputByteBufferNano.computeInt32Size(2, this.bottom);
					return r;
				}

				@Override
				public final MessageNano mergeFrom(final CodedInputByteBufferNano in) throws IOException
				{
					while (true)
					{
						final int tag = in.readTag();
						switch (tag)
						{
							case 0:
								return this;
							case 8:
								// Only top goes through this filter. A value of 3 is consumed and
								// dropped, leaving top unchanged.
								final int value = in.readInt32();
								switch (value)
								{
									case 0:
									case 1:
									case 2:
										this.top = value;
										continue;
								}
								break;
							case 16:
								this.bottom = in.readInt32();
								break;
							default:
								if (!super.storeUnknownField(in, tag))
									return this;
								break;
						}
					}
				}

				@Override
				public final void writeTo(final CodedOutputByteBufferNano out) throws IOException
				{
					if (this.top != null)
						out.writeInt32(1, this.top);
					if (this.bottom != null)
						out.writeInt32(2, this.bottom);
					super.writeTo(out);
				}
			}

			public Layout2()
			{
				unknownFieldData = null;
				cachedSize = -1;
			}

			@Override
			protected final int computeSerializedSize()
			{
				// Each set child adds its tag, a varint length and the child's own size.
				// computeMessageSize obtains that size from the child, which also stores it in the
				// child's cachedSize for writeTo.
				int r = super.computeSerializedSize();
				if (this.metrics != null)
					r += CodedOutputByteBufferNano.computeMessageSize(1, this.metrics);
				if (this.flags != null)
					r += CodedOutputByteBufferNano.computeMessageSize(2, this.flags);
				if (this.spacing != null)
					r += CodedOutputByteBufferNano.computeMessageSize(3, this.spacing);
				if (this.margin != null)
					r += CodedOutputByteBufferNano.computeMessageSize(4, this.margin);
				return r;
			}

			@Override
			public final MessageNano mergeFrom(final CodedInputByteBufferNano in) throws IOException
			{
				while (true)
				{
					final int tag = in.readTag();
					switch (tag)
					{
						case 0:
							return this;
						// 10, 18, 26 and 34 are fields 1 to 4 with wire type 2, the
						// length-delimited type used for nested messages.
						case 10:
							if (this.metrics == null)
								this.metrics = new Metrics();
							in.readMessage(this.metrics);
							break;
						case 18:
							if (this.flags == null)
								this.flags = new Flags();
							in.readMessage(this.flags);
							break;
						case 26:
							if (this.spacing == null)
								this.spacing = new Spacing();
							in.readMessage(this.spacing);
							break;
						case 34:
							if (this.margin == null)
								this.margin = new Margin();
							in.readMessage(this.margin);
							break;
						default:
							if (!super.storeUnknownField(in, tag))
								return this;
							break;
					}
				}
			}

			@Override
			public final void writeTo(final CodedOutputByteBufferNano out) throws IOException
			{
				// Children are written in field order 1 to 4, each with the length prefix taken
				// from its cached size.
				if (this.metrics != null)
					out.writeMessage(1, this.metrics);
				if (this.flags != null)
					out.writeMessage(2, this.flags);
				if (this.spacing != null)
					out.writeMessage(3, this.spacing);
				if (this.margin != null)
					out.writeMessage(4, this.margin);
				super.writeTo(out);
			}
		}

		/**
		 * Holds a single optional Polygon at field 1.
		 */
		public static final class Geometry extends ExtendableMessageNano<Geometry>
		{
			public Polygon polygon = null;

			/**
			 * Three optional floats at fields 1 to 3, each stored as a fixed 32-bit value.
			 */
			public static final class Point2 extends ExtendableMessageNano<Point2>
			{
				public Float x = null;
				public Float y = null;
				public Float z = null;

				public Point2()
				{
					unknownFieldData = null;
					cachedSize = -1;
				}

				@Override
				protected final int computeSerializedSize()
				{
					// With all three coordinates set, the body is 15 bytes: three one-byte tags
					// and three four-byte floats.
					int r = super.computeSerializedSize();
					if (this.x != null)
 {
						this.x.floatValue();
						r += CodedOutputByteBufferNano.computeFloatSize(1, this.x);
					}
					if (this.y != null)
 {
						this.y.floatValue();
						r += CodedOutputByteBufferNano.computeFloatSize(2, this.y);
					}
					if (this.z != null)
 {
						this.z.floatValue();
						r += CodedOutputByteBufferNano.computeFloatSize(3, this.z);
					}
					return r;
				}

				@Override
				public final MessageNano mergeFrom(final CodedInputByteBufferNano in) throws IOException
				{
					while (true)
					{
						final int tag = in.readTag();
						switch (tag)
						{
							case 0:
								return this;
							// 13, 21 and 29 are fields 1, 2 and 3 with wire type 5, the fixed
							// 32-bit type that floats use.
							case 13:
								this.x = Float.intBitsToFloat(in.readRawLittleEndian32());
								break;
							case 21:
								this.y = Float.intBitsToFloat(in.readRawLittleEndian32());
								break;
							case 29:
								this.z = Float.intBitsToFloat(in.readRawLittleEndian32());
								break;
							default:
								if (!super.storeUnknownField(in, tag))
									return this;
								break;
						}
					}
				}

				@Override
				public final void writeTo(final CodedOutputByteBufferNano out) throws IOException
				{
					if (this.x != null)
 {
						out.writeFloat(1, this.x.floatValue());
					}
					if (this.y != null)
 {
						out.writeFloat(2, this.y.floatValue());
					}
					if (this.z != null)
 {
						out.writeFloat(3, this.z.floatValue());
					}
					super.writeTo(out);
				}
			}

			/**
			 * Four optional Point2 messages at fields 1 to 4, one per named corner. Nothing
			 * requires all four to be present.
			 */
			public static final class Polygon extends ExtendableMessageNano<Polygon>
			{
				public Point2 topLeft = null;
				public Point2 topRight = null;
				public Point2 bottomRight = null;
				public Point2 bottomLeft = null;

				public Polygon()
				{
					unknownFieldData = null;
					cachedSize = -1;
				}

				@Override
				protected final int computeSerializedSize()
				{
					int r = super.computeSerializedSize();
					if (this.topLeft != null)
						r += CodedOutputByteBufferNano.computeMessageSize(1, this.topLeft);
					if (this.topRight != null)
						r += CodedOutputByteBufferNano.computeMessageSize(2, this.topRight);
					if (this.bottomRight != null)
						r += CodedOutputByteBufferNano.computeMessageSize(3, this.bottomRight);
					if (this.bottomLeft != null)
						r += CodedOutputByteBufferNano.computeMessageSize(4, this.bottomLeft);
					return r;
				}

				@Override
				public final MessageNano mergeFrom(final CodedInputByteBufferNano in) throws IOException
				{
					while (true)
					{
						final int tag = in.readTag();
						switch (tag)
						{
							case 0:
								return this;
							// Each corner is read independently. Any subset may appear, and the
							// corners that do not appear stay null.
							case 10:
								if (this.topLeft == null)
									this.topLeft = new Point2();
								in.readMessage(this.topLeft);
								break;
							case 18:
								if (this.topRight == null)
									this.topRight = new Point2();
								in.readMessage(this.topRight);
								break;
							case 26:
								if (this.bottomRight == null)
									this.bottomRight = new Point2();
								in.readMessage(this.bottomRight);
								break;
							case 34:
								if (this.bottomLeft == null)
									this.bottomLeft = new Point2();
								in.readMessage(this.bottomLeft);
								break;
							default:
								if (!super.storeUnknownField(in, tag))
									return this;
								break;
						}
					}
				}

				@Override
				public final void writeTo(final CodedOutputByteBufferNano out) throws IOException
				{
					if (this.topLeft != null)
						out.writeMessage(1, this.topLeft);
					if (this.topRight != null)
						out.writeMessage(2, this.topRight);
					if (this.bottomRight != null)
						out.writeMessage(3, this.bottomRight);
					if (this.bottomLeft != null)
						out.writeMessage(4, this.bottomLeft);
					super.writeTo(out);
				}
			}

			public Geometry()
			{
				unknownFieldData = null;
				cachedSize = -1;
			}

			@Override
			protected final int computeSerializedSize()
			{
				// With polygon set but holding no fields, this returns 2 bytes: the tag and a zero
				// length.
				int r = super.computeSerializedSize();
				if (this.polygon != null)
					r += CodedOutputByteBufferNano.computeMessageSize(1, this.polygon);
				return r;
			}

			@Override
			public final MessageNano mergeFrom(final CodedInputByteBufferNano in) throws IOException
			{
				while (true)
				{
					final int tag = in.readTag();
					switch (tag)
					{
						case 0:
							return this;
						case 10:
							if (this.polygon == null)
								this.polygon = new Polygon();
							// Repeated field-1 entries merge into one Polygon, so corners from a
							// later entry overwrite only the corners that entry sets.
							in.readMessage(this.polygon);
							break;
						default:
							if (!super.storeUnknownField(in, tag))
								return this;
							break;
					}
				}
			}

			@Override
			public final void writeTo(final CodedOutputByteBufferNano out) throws IOException
			{
				if (this.polygon != null)
					out.writeMessage(1, this.polygon);
				super.writeTo(out);
			}
		}

		/**
		 * Two optional int32 fields, width and height. It is the element type of Style.margins and
		 * of the four repeated lists in Span.
		 */
		public static final class Dimension extends ExtendableMessageNano<Dimension>
		{
			/**
			 * A single shared zero-length array used to initialize every Dimension-array field in
			 * this file. Lazily created under the runtime lock.
			 */
			private static volatile Dimension[] dimensionCache = null;
			public static Dimension[] emptyArray()
			{
				if (dimensionCache == null)
				{
					synchronized (InternalNano.LAZY_INIT_LOCK)
					{
						if (dimensionCache == null)
							dimensionCache = new Dimension[0];
					}
				}
				return dimensionCache;
			}

			public Integer width = null;
			public Integer height = null;

			public Dimension()
			{
				unknownFieldData = null;
				cachedSize = -1;
			}

			@Override
			protected final int computeSerializedSize()
			{
				int r = super.computeSerializedSize();
				// A negative width is sign-extended to a ten-byte varint, so width -1 costs 11
				// bytes, while width 1 costs 2.
				if (this.width != null)
					r += CodedOutputByteBufferNano.computeInt32Size(1, this.width);
				if (this.height != null)
					r += CodedOutputByteBufferNano.computeInt32Size(2, this.height);
				return r;
			}

			@Override
			public final MessageNano mergeFrom(final CodedInputByteBufferNano in) throws IOException
			{
				while (true)
				{
					final int tag = in.readTag();
					switch (tag)
					{
						case 0:
							return this;
						case 8:
							// A second tag 8 overwrites width, so the last value read wins.
							this.width = in.readInt32();
							break;
						case 16:
							this.height = in.readInt32();
							break;
						default:
							if (!super.storeUnknownField(in, tag))
								return this;
							break;
					}
				}
			}

			@Override
			public final void writeTo(final CodedOutputByteBufferNano out) throws IOException
			{
				if (this.width != null)
					out.writeInt32(1, this.width);
				if (this.height != null)
					out.writeInt32(2, this.height);
				super.writeTo(out);
			}
		}

		/**
		 * An int32 type accepted on input for 0 to 3, start and end int32s, and four repeated
		 * Dimension lists at fields 4 to 7.
		 */
		public static final class Span extends ExtendableMessageNano<Span>
		{
			public Integer type;
			public Integer start = null;
			public Integer end = null;
			public Dimension[] lines = Dimension.emptyArray();
			public Dimension[] words = Dimension.emptyArray();
			public Dimension[] symbols = Dimension.emptyArray();
			public Dimension[] phrases = Dimension.emptyArray();

			public Span()
			{
				unknownFieldData = null;
				cachedSize = -1;
			}

			@Override
			protected final int computeSerializedSize()
			{
				int r = super.computeSerializedSize();
				if (this.type != null)
					r += CodedOutputByteBufferNano.computeInt32Size(1, this.type);
				if (this.start != null)
					r += CodedOutputByteBufferNano.computeInt32Size(2, this.start);
				if (this.end != null)
					r += CodedOutputByteBufferNano.computeInt32Size(3, this.end);
				// The four lists are counted in field order 4 to 7, and writeTo emits them in the
				// same order, each element as its own length-delimited entry.
				if (this.lines != null
						&& this.lines.length > 0)
					for (int i = 0; i < this.lines.length; i++)
					{
						final Dimension element = this.lines[i];
						if (element != null)
						{
							r += CodedOutputByteBufferNano
									.computeMessageSize(4, element);
						}
					}
				if (this.words != null
						&& this.words.length > 0)
					for (int i = 0; i < this.words.length; i++)
					{
						final Dimension element = this.words[i];
						if (element != null)
						{
							r += CodedOutputByteBufferNano
									.computeMessageSize(5, element);
						}
					}
				if (this.symbols != null
						&& this.symbols.length > 0)
					for (int i = 0; i < this.symbols.length; i++)
					{
						final Dimension element = this.symbols[i];
						if (element != null)
						{
							r += CodedOutputByteBufferNano
									.computeMessageSize(6, element);
						}
					}
				if (this.phrases != null
						&& this.phrases.length > 0)
					for (int i = 0; i < this.phrases.length; i++)
					{
						final Dimension element = this.phrases[i];
						if (element != null)
						{
							r += CodedOutputByteBufferNano
									.computeMessageSize(7, element);
						}
					}
				return r;
			}

			@Override
			public final MessageNano mergeFrom(final CodedInputByteBufferNano in) throws IOException
			{
				while (true)
				{
					final int tag = in.readTag();
					switch (tag)
					{
						case 0:
							return this;
						case 8:
							// Type values 0 to 3 are kept; anything else is read and dropped.
							final int value = in.readInt32();
							switch (value)
							{
								case 0:
								case 1:
								case 2:
								case 3:
									this.type = value;
									continue;
							}
							break;
						case 16:
							this.start = in.readInt32();
							break;
						case 24:
							this.end = in.readInt32();
							break;
						case 34:
							// Counts the run of tag-34 entries and appends them, so lines from an
							// earlier run keep their positions at the front of the new array.
							int lineCount = WireFormatNano.getRepeatedFieldArrayLength(in,
									34);
							int index = this.lines == null ? 0 : this.lines.length;
							Dimension[] newLines = new Dimension[lineCount
									+ index];
							if (index != 0)
 {
								System.arraycopy(this.lines, 0, newLines, 0, index);
							}
							for (;
									index < newLines.length - 1;
									index++) {
								newLines[index] = new Dimension();
								in.readMessage(newLines[index]);
								in.readTag();
							}
							newLines[index] = new Dimension();
							in.readMessage(newLines[index]);
							this.lines = newLines;
							break;
						case 42:
							int wordCount = WireFormatNano.getRepeatedFieldArrayLength(in,
									42);
							// This reuses the index declared under case 34. The whole switch body
							// is one scope, so this case assigns it afresh before using it instead
							// of declaring it again.
							index = this.words == null ? 0 : this.words.length;
							Dimension[] newWords = new Dimension[wordCount
									+ index];
							if (index != 0)
 {
								System.arraycopy(this.words, 0, newWords, 0, index);
							}
							for (;
									index < newWords.length
											- 1;
									index++) {
								newWords[index] = new Dimension();
								in.readMessage(newWords[index]);
								in.readTag();
							}
							newWords[index] = new Dimension();
							in.readMessage(newWords[index]);
							this.words = newWords;
							break;
						case 50:
							int symbolCount = WireFormatNano.getRepeatedFieldArrayLength(in,
									50);
							// Symbols follow the same append pattern for tag 50, which is field 6.
							index = this.symbols == null ? 0 : this.symbols.length;
							Dimension[] newSymbols = new Dimension[symbolCount
									+ index];
							if (index != 0)
 {
								System.arraycopy(this.symbols, 0, newSymbols, 0,
										index);
							}
							for (;
									index < newSymbols.length
											- 1;
									index++) {
								newSymbols[index] = new Dimension();
								in.readMessage(newSymbols[index]);
								in.readTag();
							}
							newSymbols[index] = new Dimension();
							in.readMessage(newSymbols[index]);
							this.symbols = newSymbols;
							break;
						case 58:
							int phraseCount = WireFormatNano.getRepeatedFieldArrayLength(in,
									58);
							// 58 is field 7. A run of one element skips the loop entirely, since 0
							// < 0 fails, and that element is read by the statement after the loop.
							index = this.phrases == null ? 0 : this.phrases.length;
							Dimension[] newPhrases = new Dimension[phraseCount
									+ index];
							if (index != 0)
 {
								System.arraycopy(this.phrases, 0, newPhrases, 0,
										index);
							}
							for (;
									index < newPhrases.length
											- 1;
									index++) {
								newPhrases[index] = new Dimension();
								in.readMessage(newPhrases[index]);
								in.readTag();
							}
							newPhrases[index] = new Dimension();
							in.readMessage(newPhrases[index]);
							this.phrases = newPhrases;
							break;
						default:
							if (!super.storeUnknownField(in, tag))
								return this;
							break;
					}
				}
			}

			@Override
			public final void writeTo(final CodedOutputByteBufferNano out) throws IOException
			{
				// Writes type, start and end first, then each list's non-null elements under field
				// numbers 4 to 7.
				if (this.type != null)
					out.writeInt32(1, this.type);
				if (this.start != null)
					out.writeInt32(2, this.start);
				if (this.end != null)
					out.writeInt32(3, this.end);
				if (this.lines != null
						&& this.lines.length > 0)
					for (int i = 0; i < this.lines.length; i++)
					{
						final Dimension element = this.lines[i];
						if (element != null)
						{
							out.writeMessage(4, element);
						}
					}
				if (this.words != null
						&& this.words.length > 0)
					for (int i = 0; i < this.words.length; i++)
					{
						final Dimension element = this.words[i];
						if (element != null)
						{
							out.writeMessage(5, element);
						}
					}
				if (this.symbols != null
						&& this.symbols.length > 0)
					for (int i = 0; i < this.symbols.length; i++)
					{
						final Dimension element = this.symbols[i];
						if (element != null)
						{
							out.writeMessage(6, element);
						}
					}
				if (this.phrases != null
						&& this.phrases.length > 0)
					for (int i = 0; i < this.phrases.length; i++)
					{
						final Dimension element = this.phrases[i];
						if (element != null)
						{
							out.writeMessage(7, element);
						}
					}
				super.writeTo(out);
			}
		}

		/**
		 * Four optional fields: an int32 type, which mergeFrom keeps for 0 to 3, an Anchor at
		 * field 2, a Bounds2 at field 3 and a string label at field 4.
		 */
		public static final class Relation extends ExtendableMessageNano<Relation>
		{
			public Integer type;
			public Anchor source = null;
			public Bounds2 target = null;
			public String label = null;

			/**
			 * Three optional int32 fields. startIndex and endIndex take any value, while count is
			 * kept on input only when it is 0, 1 or 2.
			 */
			public static final class Anchor extends ExtendableMessageNano<Anchor>
			{
				public Integer startIndex = null;
				public Integer endIndex = null;
				public Integer count;

				public Anchor()
				{
					unknownFieldData = null;
					cachedSize = -1;
				}

				@Override
				protected final int computeSerializedSize()
				{
					int r = super.computeSerializedSize();
					if (this.startIndex != null)
						r += CodedOutputByteBufferNano.computeInt32Size(1, this.startIndex);
					if (this.endIndex != null)
						r += CodedOutputByteBufferNano.computeInt32Size(2, this.endIndex);
					if (this.count != null)
						r += CodedOutputByteBufferNano.computeInt32Size(3, this.count);
					return r;
				}

				@Override
				public final MessageNano mergeFrom(final CodedInputByteBufferNano in) throws IOException
				{
					while (true)
					{
						final int tag = in.readTag();
						switch (tag)
						{
							case 0:
								return this;
							case 8:
								this.startIndex = in.readInt32();
								break;
							case 16:
								this.endIndex = in.readInt32();
								break;
							case 24:
								// A count outside 0 to 2 is consumed and discarded, and the field
								// keeps its previous value.
								final int value = in.readInt32();
								switch (value)
								{
									case 0:
									case 1:
									case 2:
										this.count = value;
										continue;
								}
								break;
							default:
								if (!super.storeUnknownField(in, tag))
									return this;
								break;
						}
					}
				}

				@Override
				public final void writeTo(final CodedOutputByteBufferNano out) throws IOException
				{
					if (this.startIndex != null)
						out.writeInt32(1, this.startIndex);
					if (this.endIndex != null)
						out.writeInt32(2, this.endIndex);
					if (this.count != null)
						out.writeInt32(3, this.count);
					super.writeTo(out);
				}
			}

			/**
			 * Four optional int32 fields at 1 to 4. Only right is range-checked on input, to 0, 1
			 * or 2; the other three take any value.
			 */
			public static final class Bounds2 extends ExtendableMessageNano<Bounds2>
			{
				public Integer left = null;
				public Integer top = null;
				public Integer right;
				public Integer bottom = null;

				public Bounds2()
				{
					unknownFieldData = null;
					cachedSize = -1;
				}

				@Override
				protected final int computeSerializedSize()
				{
					int r = super.computeSerializedSize();
					if (this.left != null)
						r += CodedOutputByteBufferNano.computeInt32Size(1, this.left);
					if (this.top != null)
						r += CodedOutputByteBufferNano.computeInt32Size(2, this.top);
					if (this.right != null)
						r += CodedOutputByteBufferNano.computeInt32Size(3, this.right);
					if (this.bottom != null)
						r += CodedOutputByteBufferNano.computeInt32Size(4, this.bottom);
					return r;
				}

				@Override
				public final MessageNano mergeFrom(final CodedInputByteBufferNano in) throws IOException
				{
					while (true)
					{
						final int tag = in.readTag();
						switch (tag)
						{
							case 0:
								return this;
							case 8:
								this.left = in.readInt32();
								break;
							case 16:
								this.top = in.readInt32();
								break;
							case 24:
								// right is stored only for 0, 1 or 2, so a value such as 7 read
								// here leaves it unchanged.
								final int value = in.readInt32();
								switch (value)
								{
									case 0:
									case 1:
									case 2:
										this.right = value;
										continue;
								}
								break;
							case 32:
								this.bottom = in.readInt32();
								break;
							default:
								if (!super.storeUnknownField(in, tag))
									return this;
								break;
						}
					}
				}

				@Override
				public final void writeTo(final CodedOutputByteBufferNano out) throws IOException
				{
					if (this.left != null)
						out.writeInt32(1, this.left);
					if (this.top != null)
						out.writeInt32(2, this.top);
					if (this.right != null)
						out.writeInt32(3, this.right);
					if (this.bottom != null)
						out.writeInt32(4, this.bottom);
					super.writeTo(out);
				}
			}

			public Relation()
			{
				unknownFieldData = null;
				cachedSize = -1;
			}

			@Override
			protected final int computeSerializedSize()
			{
				int r = super.computeSerializedSize();
				if (this.type != null)
					r += CodedOutputByteBufferNano.computeInt32Size(1, this.type);
				// Each nested message is sized with its tag and length prefix, and the label
				// string with its tag, length varint and UTF-8 bytes.
				if (this.source != null)
					r += CodedOutputByteBufferNano.computeMessageSize(2, this.source);
				if (this.target != null)
					r += CodedOutputByteBufferNano.computeMessageSize(3, this.target);
				if (this.label != null)
					r += CodedOutputByteBufferNano.computeStringSize(4, this.label);
				return r;
			}

			@Override
			public final MessageNano mergeFrom(final CodedInputByteBufferNano in) throws IOException
			{
				while (true)
				{
					final int tag = in.readTag();
					switch (tag)
					{
						case 0:
							return this;
						case 8:
							// Type values 0 to 3 are kept; others are read and dropped.
							final int value = in.readInt32();
							switch (value)
							{
								case 0:
								case 1:
								case 2:
								case 3:
									this.type = value;
									continue;
							}
							break;
						case 18:
							if (this.source == null)
								this.source = new Anchor();
							in.readMessage(this.source);
							break;
						case 26:
							if (this.target == null)
								this.target = new Bounds2();
							in.readMessage(this.target);
							break;
						case 34:
							this.label = in.readString();
							break;
						default:
							if (!super.storeUnknownField(in, tag))
								return this;
							break;
					}
				}
			}

			@Override
			public final void writeTo(final CodedOutputByteBufferNano out) throws IOException
			{
				if (this.type != null)
					out.writeInt32(1, this.type);
				if (this.source != null)
					out.writeMessage(2, this.source);
				if (this.target != null)
					out.writeMessage(3, this.target);
				if (this.label != null)
					out.writeString(4, this.label);
				super.writeTo(out);
			}
		}

		/**
		 * Six optional fields: a kind from a fixed list of accepted values, a level from 0 to 8,
		 * two independent Entity messages at fields 3 and 5, an int32 score, and a nested Language
		 * at field 6.
		 */
		public static final class Feature extends ExtendableMessageNano<Feature>
		{
			public Integer kind;
			public Integer level;
			public Entity entity = null;
			public Integer score = null;
			public Entity owner = null;
			public Language language = null;

			/**
			 * Five optional strings at fields 1 to 5 and an int32 confidence at field 6.
			 */
			public static final class Language extends ExtendableMessageNano<Language>
			{
				public String code = null;
				public String name = null;
				public String region = null;
				public String script = null;
				public String variant = null;
				public Integer confidence = null;

				public Language()
				{
					unknownFieldData = null;
					cachedSize = -1;
				}

				@Override
				protected final int computeSerializedSize()
				{
					int r = super.computeSerializedSize();
					// A string costs its tag, a varint holding its UTF-8 byte length, and the
					// bytes themselves. For example, code set to "ab" gives 1 + 1 + 2 = 4.
					if (this.code != null)
						r += CodedOutputByteBufferNano.computeStringSize(1, this.code);
					if (this.name != null)
						r += CodedOutputByteBufferNano.computeStringSize(2, this.name);
					if (this.region != null)
						r += CodedOutputByteBufferNano.computeStringSize(3, this.region);
					if (this.script != null)
						r += CodedOutputByteBufferNano.computeStringSize(4, this.script);
					if (this.variant != null)
						r += CodedOutputByteBufferNano.computeStringSize(5, this.variant);
					if (this.confidence != null)
						r += CodedOutputByteBufferNano
								.computeInt32Size(6, this.confidence);
					return r;
				}

				@Override
				public final MessageNano mergeFrom(final CodedInputByteBufferNano in) throws IOException
				{
					while (true)
					{
						final int tag = in.readTag();
						switch (tag)
						{
							case 0:
								return this;
							case 10:
								this.code = in.readString();
								break;
							case 18:
								this.name = in.readString();
								break;
							case 26:
								this.region = in.readString();
								break;
							case 34:
								this.script = in.readString();
								break;
							case 42:
								this.variant = in.readString();
								break;
							case 48:
								// 48 = 6*8+0: confidence arrives as a plain varint with no range
								// check.
								this.confidence = in.readInt32();
								break;
							default:
								if (!super.storeUnknownField(in, tag))
									return this;
								break;
						}
					}
				}

				@Override
				public final void writeTo(final CodedOutputByteBufferNano out) throws IOException
				{
					if (this.code != null)
						out.writeString(1, this.code);
					if (this.name != null)
						out.writeString(2, this.name);
					if (this.region != null)
						out.writeString(3, this.region);
					if (this.script != null)
						out.writeString(4, this.script);
					if (this.variant != null)
						out.writeString(5, this.variant);
					if (this.confidence != null)
						out.writeInt32(6, this.confidence);
					super.writeTo(out);
				}
			}

			public Feature()
			{
				unknownFieldData = null;
				cachedSize = -1;
			}

			@Override
			protected final int computeSerializedSize()
			{
				int r = super.computeSerializedSize();
				if (this.kind != null)
					r += CodedOutputByteBufferNano.computeInt32Size(1, this.kind);
				if (this.level != null)
					r += CodedOutputByteBufferNano.computeInt32Size(2, this.level);
				if (this.entity != null)
					r += CodedOutputByteBufferNano.computeMessageSize(3, this.entity);
				if (this.score != null)
					r += CodedOutputByteBufferNano.computeInt32Size(4, this.score);
				if (this.owner != null)
					r += CodedOutputByteBufferNano.computeMessageSize(5, this.owner);
				if (this.language != null)
					r += CodedOutputByteBufferNano.computeMessageSize(6, this.language);
				return r;
			}

			@Override
			public final MessageNano mergeFrom(final CodedInputByteBufferNano in) throws IOException
			{
				while (true)
				{
					final int tag = in.readTag();
					switch (tag)
					{
						case 0:
							return this;
						case 8:
							// Thirty-nine values are kept: 0 and 1, 101 to 115, 151 to 153, 176 to
							// 188, 201 to 203, 301, and 401 and 402. Any other number, such as
							// 116, is consumed and dropped.
							final int kindValue = in.readInt32();
							switch (kindValue)
							{
								case 0:
								case 1:
								case 101:
								case 102:
								case 103:
								case 104:
								case 105:
								case 106:
								case 107:
								case 108:
								case 109:
								case 110:
								case 111:
								case 112:
								case 113:
								case 114:
								case 115:
								case 151:
								case 152:
								case 153:
								case 176:
								case 177:
								case 178:
								case 179:
								case 180:
								case 181:
								case 182:
								case 183:
								case 184:
								case 185:
								case 186:
								case 187:
								case 188:
								case 201:
								case 202:
								case 203:
								case 301:
								case 401:
								case 402:
									this.kind = kindValue;
									continue;
							}
							break;
						case 16:
							// Level values 0 to 8 are kept. A 9 or a negative number is read and
							// ignored.
							int levelValue = in.readInt32();
							switch (levelValue)
							{
								case 0:
								case 1:
								case 2:
								case 3:
								case 4:
								case 5:
								case 6:
								case 7:
								case 8:
									this.level = levelValue;
									continue;
							}
							break;
						case 26:
							// entity at tag 26 and owner at tag 42 share the Entity type but are
							// separate fields, and each merges only its own tag into its own
							// instance.
							if (this.entity == null)
								this.entity = new Entity();
							in.readMessage(this.entity);
							break;
						case 32:
							this.score = in.readInt32();
							break;
						case 42:
							if (this.owner == null)
								this.owner = new Entity();
							in.readMessage(this.owner);
							break;
						case 50:
							if (this.language == null)
								this.language = new Language();
							in.readMessage(this.language);
							break;
						default:
							if (!super.storeUnknownField(in, tag))
								return this;
							break;
					}
				}
			}

			@Override
			public final void writeTo(final CodedOutputByteBufferNano out) throws IOException
			{
				// Both Entity fields are written under their own numbers, 3 and 5, so they stay
				// distinct when read back.
				if (this.kind != null)
					out.writeInt32(1, this.kind);
				if (this.level != null)
					out.writeInt32(2, this.level);
				if (this.entity != null)
					out.writeMessage(3, this.entity);
				if (this.score != null)
					out.writeInt32(4, this.score);
				if (this.owner != null)
					out.writeMessage(5, this.owner);
				if (this.language != null)
					out.writeMessage(6, this.language);
				super.writeTo(out);
			}
		}

		/**
		 * Ten optional fields numbered 1 to 10: nested messages, plus repeated Segment entries at
		 * field 3 and repeated Component entries at field 10.
		 */
		public static final class Structure extends ExtendableMessageNano<Structure>
		{
			public Stats stats = null;
			public Measures measures = null;
			public Segment[] segments = Segment.emptyArray();
			public Timestamp timestamp = null;
			public Source source = null;
			public Citation citation = null;
			public Mode mode = null;
			public Note note = null;
			public Version2 version = null;
			public Component[] components = Component.emptyArray();

			/**
			 * Three optional fields: kind, which mergeFrom keeps for 0 to 3, a nested Stats at
			 * field 2, and an int64 id at field 3.
			 */
			public static final class Source extends ExtendableMessageNano<Source>
			{
				public Integer kind;
				public Stats stats = null;
				public Long id = null;

				public Source()
				{
					unknownFieldData = null;
					cachedSize = -1;
				}

				@Override
				protected final int computeSerializedSize()
				{
					int r = super.computeSerializedSize();
					if (this.kind != null)
						r += CodedOutputByteBufferNano.computeInt32Size(1, this.kind);
					if (this.stats != null)
						r += CodedOutputByteBufferNano.computeMessageSize(2, this.stats);
					// The id is unboxed to a long and sized as an int64 varint, so a negative id
					// takes ten bytes plus the tag.
					if (this.id != null)
						r += CodedOutputByteBufferNano.computeInt64Size(3, this.id.longValue());
					return r;
				}

				@Override
				public final MessageNano mergeFrom(final CodedInputByteBufferNano in) throws IOException
				{
					while (true)
					{
						final int tag = in.readTag();
						switch (tag)
						{
							case 0:
								return this;
							case 8:
								final int value = in.readInt32();
								switch (value)
								{
									case 0:
									case 1:
									case 2:
									case 3:
										this.kind = value;
										continue;
								}
								break;
							case 18:
								if (this.stats == null)
									this.stats = new Stats();
								in.readMessage(this.stats);
								break;
							case 24:
								this.id = in.readInt64();
								break;
							default:
								if (!super.storeUnknownField(in, tag))
									return this;
								break;
						}
					}
				}

				@Override
				public final void writeTo(final CodedOutputByteBufferNano out) throws IOException
				{
					if (this.kind != null)
						out.writeInt32(1, this.kind);
					if (this.stats != null)
						out.writeMessage(2, this.stats);
					if (this.id != null)
						out.writeInt64(3, this.id.longValue());
					super.writeTo(out);
				}
			}

			/**
			 * An optional Measures at field 2 and a repeated Coordinate list at field 3. Field 1
			 * is not declared, so a tag for it ends up as unknown data.
			 */
			public static final class Component extends ExtendableMessageNano<Component>
			{
				private static volatile Component[] componentCache = null;
				public static Component[] emptyArray()
				{
					if (componentCache == null)
					{
						synchronized (InternalNano.LAZY_INIT_LOCK)
						{
							if (componentCache == null)
								componentCache = new Component[0];
						}
					}
					return componentCache;
				}

				/**
				 * index, which mergeFrom keeps only for 0, 1 or 2, plus an optional Measures at
				 * field 2.
				 */
				public static final class Coordinate extends ExtendableMessageNano<Coordinate>
				{
					private static volatile Coordinate[] coordinateCache = null;
					public static Coordinate[] emptyArray()
					{
						if (coordinateCache == null)
						{
							synchronized (InternalNano.LAZY_INIT_LOCK)
							{
								if (coordinateCache == null)
									coordinateCache = new Coordinate[0];
							}
						}
						return coordinateCache;
					}

					public Integer index;
					public Measures measures = null;

					public Coordinate()
					{
						unknownFieldData = null;
						cachedSize = -1;
					}

					@Override
					protected final int computeSerializedSize()
					{
						int r = super.computeSerializedSize();
						if (this.index != null)
							r += CodedOutputByteBufferNano.computeInt32Size(1, this.index);
						if (this.measures != null)
							r += CodedOutputByteBufferNano.computeMessageSize(2, this.measures);
						return r;
					}

					@Override
					public final MessageNano mergeFrom(final CodedInputByteBufferNano in) throws IOException
					{
						while (true)
						{
							final int tag = in.readTag();
							switch (tag)
							{
								case 0:
									return this;
								case 8:
									final int value = in.readInt32();
									switch (value)
									{
										case 0:
										case 1:
										case 2:
											this.index = value;
											continue;
									}
									break;
								case 18:
									if (this.measures == null)
										this.measures = new Measures();
									in.readMessage(this.measures);
									break;
								default:
									if (!super.storeUnknownField(in, tag))
										return this;
									break;
							}
						}
					}

					@Override
					public final void writeTo(final CodedOutputByteBufferNano out) throws IOException
					{
						if (this.index != null)
							out.writeInt32(1, this.index);
						if (this.measures != null)
							out.writeMessage(2, this.measures);
						super.writeTo(out);
					}
				}

				public Measures measures = null;
				public Coordinate[] coordinates = Coordinate.emptyArray();

				public Component()
				{
					unknownFieldData = null;
					cachedSize = -1;
				}

				@Override
				protected final int computeSerializedSize()
				{
					int r = super.computeSerializedSize();
					if (this.measures != null)
						r += CodedOutputByteBufferNano.computeMessageSize(2, this.measures);
					if (this.coordinates != null
							&& this.coordinates.length > 0)
						for (int i = 0; i < this.coordinates.length; i++)
						{
							final Coordinate element = this.coordinates[i];
							if (element != null)
							{
								r += CodedOutputByteBufferNano
										.computeMessageSize(3, element);
							}
						}
					return r;
				}

				@Override
				public final MessageNano mergeFrom(final CodedInputByteBufferNano in) throws IOException
				{
					while (true)
					{
						final int tag = in.readTag();
						switch (tag)
						{
							case 0:
								return this;
							case 18:
								if (this.measures == null)
									this.measures = new Measures();
								in.readMessage(this.measures);
								break;
							case 26:
								// Counts the run of tag-26 entries. A null coordinates array
								// counts as zero existing entries, so a run of 2 then yields a
								// 2-slot array filled by one loop pass and the final read.
								int coordinateCount = WireFormatNano.getRepeatedFieldArrayLength(in, 26);
								int index = this.coordinates == null ? 0
										: this.coordinates.length;
								Coordinate[] newCoordinates = new Coordinate[coordinateCount
										+ index];
								if (index != 0)
 {
									System.arraycopy(this.coordinates, 0, newCoordinates, 0, index);
								}

								for (;
										index < newCoordinates.length
												- 1;
										index++) {
									newCoordinates[index] = new Coordinate();
									in.readMessage(newCoordinates[index]);
									in.readTag();
								}
								newCoordinates[index] = new Coordinate();
								in.readMessage(newCoordinates[index]);
								this.coordinates = newCoordinates;
								break;
							default:
								if (!super.storeUnknownField(in, tag))
									return this;
								break;
						}
					}
				}

				@Override
				public final void writeTo(final CodedOutputByteBufferNano out) throws IOException
				{
					if (this.measures != null)
						out.writeMessage(2, this.measures);
					if (this.coordinates != null
							&& this.coordinates.length > 0)
						for (int i = 0; i < this.coordinates.length; i++)
						{
							final Coordinate element = this.coordinates[i];
							if (element != null)
							{
								out.writeMessage(3, element);
							}
						}
					super.writeTo(out);
				}
			}

			/**
			 * A single optional int64 varint at field 1.
			 */
			public static final class Timestamp extends ExtendableMessageNano<Timestamp>
			{
				public Long seconds = null;

				public Timestamp()
				{
					unknownFieldData = null;
					cachedSize = -1;
				}

				@Override
				protected final int computeSerializedSize()
				{
					int r = super.computeSerializedSize();
					// A seconds of 0 is still written when set, costing 2 bytes; only null leaves
					// it out.
					if (this.seconds != null)
						r += CodedOutputByteBufferNano.computeInt64Size(1, this.seconds
								.longValue());
					return r;
				}

				@Override
				public final MessageNano mergeFrom(final CodedInputByteBufferNano in) throws IOException
				{
					while (true)
					{
						final int tag = in.readTag();
						switch (tag)
						{
							case 0:
								return this;
							case 8:
								this.seconds = in.readInt64();
								break;
							default:
								if (!super.storeUnknownField(in, tag))
									return this;
								break;
						}
					}
				}

				@Override
				public final void writeTo(final CodedOutputByteBufferNano out) throws IOException
				{
					if (this.seconds != null)
						out.writeInt64(1, this.seconds.longValue());
					super.writeTo(out);
				}
			}

			/**
			 * The same shape as Coordinate, an index kept only for 0, 1 or 2 plus a Measures at
			 * field 2, but declared separately with its own empty-array cache.
			 */
			public static final class Segment extends ExtendableMessageNano<Segment>
			{

				private static volatile Segment[] segmentCache = null;
				public static Segment[] emptyArray()
				{
					if (segmentCache == null)
					{
						synchronized (InternalNano.LAZY_INIT_LOCK)
						{
							if (segmentCache == null)
								segmentCache = new Segment[0];
						}
					}
					return segmentCache;
				}

				public Integer index;
				public Measures measures = null;

				public Segment()
				{
					unknownFieldData = null;
					cachedSize = -1;
				}

				@Override
				protected final int computeSerializedSize()
				{
					int r = super.computeSerializedSize();
					if (this.index != null)
						r += CodedOutputByteBufferNano.computeInt32Size(1, this.index);
					if (this.measures != null)
						r += CodedOutputByteBufferNano.computeMessageSize(2, this.measures);
					return r;
				}

				@Override
				public final MessageNano mergeFrom(final CodedInputByteBufferNano in) throws IOException
				{
					while (true)
					{
						final int tag = in.readTag();
						switch (tag)
						{
							case 0:
								return this;
							case 8:
								final int value = in.readInt32();
								switch (value)
								{
									case 0:
									case 1:
									case 2:
										this.index = value;
										continue;
								}
								break;
							case 18:
								if (this.measures == null)
									this.measures = new Measures();
								in.readMessage(this.measures);
								break;
							default:
								if (!super.storeUnknownField(in, tag))
									return this;
								break;
						}
					}
				}

				@Override
				public final void writeTo(final CodedOutputByteBufferNano out) throws IOException
				{
					if (this.index != null)
						out.writeInt32(1, this.index);
					if (this.measures != null)
						out.writeMessage(2, this.measures);
					super.writeTo(out);
				}
			}

			/**
			 * title and url strings at fields 1 and 3, with an int32 year at field 2 that takes
			 * any value.
			 */
			public static final class Citation extends ExtendableMessageNano<Citation>
			{
				public String title = null;
				public Integer year = null;
				public String url = null;

				public Citation()
				{
					unknownFieldData = null;
					cachedSize = -1;
				}

				@Override
				protected final int computeSerializedSize()
				{
					int r = super.computeSerializedSize();
					if (this.title != null)
						r += CodedOutputByteBufferNano.computeStringSize(1, this.title);
					if (this.year != null)
						r += CodedOutputByteBufferNano.computeInt32Size(2, this.year);
					if (this.url != null)
						r += CodedOutputByteBufferNano.computeStringSize(3, this.url);
					return r;
				}

				@Override
				public final MessageNano mergeFrom(final CodedInputByteBufferNano in) throws IOException
				{
					while (true)
					{
						final int tag = in.readTag();
						switch (tag)
						{
							case 0:
								return this;
							case 10:
								this.title = in.readString();
								break;
							case 16:
								this.year = in.readInt32();
								break;
							case 26:
								this.url = in.readString();
								break;
							default:
								if (!super.storeUnknownField(in, tag))
									return this;
								break;
						}
					}
				}

				@Override
				public final void writeTo(final CodedOutputByteBufferNano out) throws IOException
				{
					if (this.title != null)
						out.writeString(1, this.title);
					if (this.year != null)
						out.writeInt32(2, this.year);
					if (this.url != null)
						out.writeString(3, this.url);
					super.writeTo(out);
				}
			}

			/**
			 * Three int32 fields at 1 to 3. On input, each is kept only for 0, 1 or 2, and each is
			 * checked by its own switch.
			 */
			public static final class Mode extends ExtendableMessageNano<Mode>
			{
				public Integer kind;
				public Integer level;
				public Integer scope;

				public Mode()
				{
					unknownFieldData = null;
					cachedSize = -1;
				}

				@Override
				protected final int computeSerializedSize()
				{
					int r = super.computeSerializedSize();
					if (this.kind != null)
						r += CodedOutputByteBufferNano.computeInt32Size(1, this.kind);
					if (this.level != null)
						r += CodedOutputByteBufferNano.computeInt32Size(2, this.level);
					if (this.scope != null)
						r += CodedOutputByteBufferNano.computeInt32Size(3, this.scope);
					return r;
				}

				@Override
				public final MessageNano mergeFrom(final CodedInputByteBufferNano in) throws IOException
				{
					while (true)
					{
						final int tag = in.readTag();
						switch (tag)
						{
							case 0:
								return this;
							case 8:
								final int kindValue = in.readInt32();
								switch (kindValue)
								{
									case 0:
									case 1:
									case 2:
										this.kind = kindValue;
										continue;
								}
								break;
							case 16:
								// A level outside 0 to 2 is dropped without touching kind or
								// scope.
								final int levelValue = in.readInt32();
								switch (levelValue)
								{
									case 0:
									case 1:
									case 2:
										this.level = levelValue;
										continue;
								}
								break;
							case 24:
								final int scopeValue = in.readInt32();
								switch (scopeValue)
								{
									case 0:
									case 1:
									case 2:
										this.scope = scopeValue;
										continue;
								}
								break;
							default:
								if (!super.storeUnknownField(in, tag))
									return this;
								break;
						}
					}
				}

				@Override
				public final void writeTo(final CodedOutputByteBufferNano out) throws IOException
				{
					if (this.kind != null)
						out.writeInt32(1, this.kind);
					if (this.level != null)
						out.writeInt32(2, this.level);
					if (this.scope != null)
						out.writeInt32(3, this.scope);
					super.writeTo(out);
				}
			}

			/**
			 * An optional string at field 1 and an optional int64 offset at field 2.
			 */
			public static final class Note extends ExtendableMessageNano<Note>
			{
				public String text = null;
				public Long offset = null;

				public Note()
				{
					unknownFieldData = null;
					cachedSize = -1;
				}

				@Override
				protected final int computeSerializedSize()
				{
					int r = super.computeSerializedSize();
					if (this.text != null)
						r += CodedOutputByteBufferNano.computeStringSize(1, this.text);
					if (this.offset != null)
						r += CodedOutputByteBufferNano.computeInt64Size(2, this.offset.longValue());
					return r;
				}

				@Override
				public final MessageNano mergeFrom(final CodedInputByteBufferNano in) throws IOException
				{
					while (true)
					{
						final int tag = in.readTag();
						switch (tag)
						{
							case 0:
								return this;
							case 10:
								this.text = in.readString();
								break;
							case 16:
								this.offset = in.readInt64();
								break;
							default:
								if (!super.storeUnknownField(in, tag))
									return this;
								break;
						}
					}
				}

				@Override
				public final void writeTo(final CodedOutputByteBufferNano out) throws IOException
				{
					if (this.text != null)
						out.writeString(1, this.text);
					if (this.offset != null)
						out.writeInt64(2, this.offset.longValue());
					super.writeTo(out);
				}
			}

			/**
			 * A single optional int32 at field 1.
			 */
			public static final class Version2 extends ExtendableMessageNano<Version2>
			{
				public Integer major = null;

				public Version2()
				{
					unknownFieldData = null;
					cachedSize = -1;
				}

				@Override
				protected final int computeSerializedSize()
				{
					int r = super.computeSerializedSize();
					if (this.major != null)
						r += CodedOutputByteBufferNano
								.computeInt32Size(1, this.major);
					return r;
				}

				@Override
				public final MessageNano mergeFrom(final CodedInputByteBufferNano in) throws IOException
				{
					while (true)
					{
						final int tag = in.readTag();
						switch (tag)
						{
							case 0:
								return this;
							case 8:
								this.major = in.readInt32();
								break;
							default:
								if (!super.storeUnknownField(in, tag))
									return this;
								break;
						}
					}
				}

				@Override
				public final void writeTo(final CodedOutputByteBufferNano out) throws IOException
				{
					if (this.major != null)
						out.writeInt32(1, this.major);
					super.writeTo(out);
				}
			}

			public Structure()
			{
				unknownFieldData = null;
				cachedSize = -1;
			}

			@Override
			protected final int computeSerializedSize()
			{
				// Counts stats, measures, each non-null segment, the six singular messages, and
				// then each non-null component, in the same order that writeTo uses.
				int r = super.computeSerializedSize();
				if (this.stats != null)
					r += CodedOutputByteBufferNano.computeMessageSize(1, this.stats);
				if (this.measures != null)
					r += CodedOutputByteBufferNano.computeMessageSize(2, this.measures);
				if (this.segments != null
						&& this.segments.length > 0)
					for (int i = 0; i < this.segments.length; i++)
					{
						final Segment element = this.segments[i];
						if (element != null)
						{
							r += CodedOutputByteBufferNano.computeMessageSize(3, element);
						}
					}
				if (this.timestamp != null)
					r += CodedOutputByteBufferNano.computeMessageSize(4, this.timestamp);
				if (this.source != null)
					r += CodedOutputByteBufferNano.computeMessageSize(5, this.source);
				if (this.citation != null)
					r += CodedOutputByteBufferNano.computeMessageSize(6, this.citation);
				if (this.mode != null)
					r += CodedOutputByteBufferNano.computeMessageSize(7, this.mode);
				if (this.note != null)
					r += CodedOutputByteBufferNano.computeMessageSize(8, this.note);
				if (this.version != null)
					r += CodedOutputByteBufferNano.computeMessageSize(9, this.version);
				if (this.components != null
						&& this.components.length > 0)
					for (int i = 0; i < this.components.length; i++)
					{
						final Component element = this.components[i];
						if (element != null)
						{
							r += CodedOutputByteBufferNano.computeMessageSize(10, element);
						}
					}
				return r;
			}

			@Override
			public final MessageNano mergeFrom(final CodedInputByteBufferNano in) throws IOException
			{
				while (true)
				{
					final int tag = in.readTag();
					switch (tag)
					{
						case 0:
							return this;
						case 10:
							if (this.stats == null)
								this.stats = new Stats();
							in.readMessage(this.stats);
							break;
						case 18:
							if (this.measures == null)
								this.measures = new Measures();
							in.readMessage(this.measures);
							break;
						case 26:
							// Appends a counted run of tag-26 Segment entries after the existing
							// ones, reading the tag that follows every element but the last.
							int segmentCount = WireFormatNano.getRepeatedFieldArrayLength(in, 26);
							int index = this.segments == null ? 0
									: this.segments.length;
							Segment[] newSegments = new Segment[segmentCount + index];
							if (index != 0)
 {
								System.arraycopy(this.segments, 0, newSegments, 0, index);
							}

							for (;
									index < newSegments.length
											- 1;
									index++) {
								newSegments[index] = new Segment();
								in.readMessage(newSegments[index]);
								in.readTag();
							}
							newSegments[index] = new Segment();
							in.readMessage(newSegments[index]);
							this.segments = newSegments;
							break;
						case 34:
							if (this.timestamp == null)
								this.timestamp = new Timestamp();
							in.readMessage(this.timestamp);
							break;
						case 42:
							if (this.source == null)
								this.source = new Source();
							in.readMessage(this.source);
							break;
						case 50:
							if (this.citation == null)
								this.citation = new Citation();
							in.readMessage(this.citation);
							break;
						case 58:
							if (this.mode == null)
								this.mode = new Mode();
							in.readMessage(this.mode);
							break;
						case 66:
							if (this.note == null)
								this.note = new Note();
							in.readMessage(this.note);
							break;
						case 74:
							if (this.version == null)
								this.version = new Version2();
							in.readMessage(this.version);
							break;
						case 82:
							// This case uses its own componentIndex, because index is already
							// declared in this switch's scope by case 26 above.
							int componentCount = WireFormatNano.getRepeatedFieldArrayLength(in, 82);
							int componentIndex = this.components == null ? 0
									: this.components.length;
							Component[] newComponents = new Component[componentCount
									+ componentIndex];
							if (componentIndex != 0)
 {
								System.arraycopy(this.components, 0, newComponents, 0, componentIndex);
							}

							for (;
									componentIndex < newComponents.length
											- 1;
									componentIndex++) {
								newComponents[componentIndex] = new Component();
								in.readMessage(newComponents[componentIndex]);
								in.readTag();
							}
							newComponents[componentIndex] = new Component();
							in.readMessage(newComponents[componentIndex]);
							this.components = newComponents;
							break;
						default:
							if (!super.storeUnknownField(in, tag))
								return this;
							break;
					}
				}
			}

			@Override
			public final void writeTo(final CodedOutputByteBufferNano out) throws IOException
			{
				// Writes fields 1 to 10 in order. Repeated entries are written one by one,
				// skipping nulls, so each non-null element becomes its own tagged entry.
				if (this.stats != null)
					out.writeMessage(1, this.stats);
				if (this.measures != null)
					out.writeMessage(2, this.measures);
				if (this.segments != null
						&& this.segments.length > 0)
					for (int i = 0; i < this.segments.length; i++)
					{
						final Segment element = this.segments[i];
						if (element != null)
						{
							out.writeMessage(3, element);
						}
					}
				if (this.timestamp != null)
					out.writeMessage(4, this.timestamp);
				if (this.source != null)
					out.writeMessage(5, this.source);
				if (this.citation != null)
					out.writeMessage(6, this.citation);
				if (this.mode != null)
					out.writeMessage(7, this.mode);
				if (this.note != null)
					out.writeMessage(8, this.note);
				if (this.version != null)
					out.writeMessage(9, this.version);
				if (this.components != null
						&& this.components.length > 0)
					for (int i = 0; i < this.components.length; i++)
					{
						final Component element = this.components[i];
						if (element != null)
						{
							out.writeMessage(10, element);
						}
					}
				super.writeTo(out);
			}
		}

		/**
		 * A single int32 level, which mergeFrom accepts for 0 to 3 and 6 to 8.
		 */
		public static final class Confidence extends ExtendableMessageNano<Confidence>
		{
			public Integer level;

			public Confidence()
			{
				unknownFieldData = null;
				cachedSize = -1;
			}

			@Override
			protected final int computeSerializedSize()
			{
				int r = super.computeSerializedSize();
				if (this.level != null)
					r += CodedOutputByteBufferNano.computeInt32Size(1, this.level);
				return r;
			}

			@Override
			public final MessageNano mergeFrom(final CodedInputByteBufferNano in) throws IOException
			{
				while (true)
				{
					final int tag = in.readTag();
					switch (tag)
					{
						case 0:
							return this;
						case 8:
							// 4 and 5 are outside the accepted set, so a level of 5 read from
							// input is dropped and level keeps its previous value.
							final int value = in.readInt32();
							switch (value)
							{
								case 0:
								case 1:
								case 2:
								case 3:
								case 6:
								case 7:
								case 8:
									this.level = value;
									continue;
							}
							break;
						default:
							if (!super.storeUnknownField(in, tag))
								return this;
							break;
					}
				}
			}

			@Override
			public final void writeTo(final CodedOutputByteBufferNano out) throws IOException
			{
				if (this.level != null)
					out.writeInt32(1, this.level);
				super.writeTo(out);
			}
		}

		/**
		 * Seven optional doubles at fields 1 to 7, each stored as a fixed 64-bit value.
		 */
		public static final class Stats extends ExtendableMessageNano<Stats>
		{
			public Double minimum = null;
			public Double maximum = null;
			public Double mean = null;
			public Double median = null;
			public Double stdDev = null;
			public Double variance = null;
			public Double total = null;

			public Stats()
			{
				unknownFieldData = null;
				cachedSize = -1;
			}

			@Override
			protected final int computeSerializedSize()
			{
				int r = super.computeSerializedSize();
				// A double costs its tag plus eight bytes. With all seven fields set, the total is
				// 7 * 9 = 63 bytes.
				if (this.minimum != null)
 {
					this.minimum.doubleValue();
					r += CodedOutputByteBufferNano.computeDoubleSize(1, this.minimum);
				}
				if (this.maximum != null)
 {
					this.maximum.doubleValue();
					r += CodedOutputByteBufferNano.computeDoubleSize(2, this.maximum);
				}
				if (this.mean != null)
 {
					this.mean.doubleValue();
					r += CodedOutputByteBufferNano.computeDoubleSize(3, this.mean);
				}
				if (this.median != null)
 {
					this.median.doubleValue();
					r += CodedOutputByteBufferNano.computeDoubleSize(4, this.median);
				}
				if (this.stdDev != null)
 {
					this.stdDev.doubleValue();
					r += CodedOutputByteBufferNano.computeDoubleSize(5, this.stdDev);
				}
				if (this.variance != null)
 {
					this.variance.doubleValue();
					r += CodedOutputByteBufferNano.computeDoubleSize(6, this.variance);
				}
				if (this.total != null)
 {
					this.total.doubleValue();
					r += CodedOutputByteBufferNano.computeDoubleSize(7, this.total);
				}
				return r;
			}

			@Override
			public final MessageNano mergeFrom(final CodedInputByteBufferNano in) throws IOException
			{
				while (true)
				{
					final int tag = in.readTag();
					switch (tag)
					{
						case 0:
							return this;
						// 9 = 1*8+1: wire type 1 is fixed 64-bit. Tags 17 to 57 step by 8 for
						// fields 2 to 7.
						case 9:
							this.minimum = Double.longBitsToDouble(in.readRawLittleEndian64());
							break;
						case 17:
							this.maximum = Double.longBitsToDouble(in.readRawLittleEndian64());
							break;
						case 25:
							this.mean = Double.longBitsToDouble(in.readRawLittleEndian64());
							break;
						case 33:
							this.median = Double.longBitsToDouble(in.readRawLittleEndian64());
							break;
						case 41:
							this.stdDev = Double.longBitsToDouble(in.readRawLittleEndian64());
							break;
						case 49:
							this.variance = Double.longBitsToDouble(in.readRawLittleEndian64());
							break;
						case 57:
							this.total = Double.longBitsToDouble(in.readRawLittleEndian64());
							break;
						default:
							if (!super.storeUnknownField(in, tag))
								return this;
							break;
					}
				}
			}

			@Override
			public final void writeTo(final CodedOutputByteBufferNano out) throws IOException
			{
				if (this.minimum != null)
 {
					out.writeDouble(1, this.minimum.doubleValue());
				}
				if (this.maximum != null)
 {
					out.writeDouble(2, this.maximum.doubleValue());
				}
				if (this.mean != null)
 {
					out.writeDouble(3, this.mean.doubleValue());
				}
				if (this.median != null)
 {
					out.writeDouble(4, this.median.doubleValue());
				}
				if (this.stdDev != null)
 {
					out.writeDouble(5, this.stdDev.doubleValue());
				}
				if (this.variance != null)
 {
					out.writeDouble(6, this.variance.doubleValue());
				}
				if (this.total != null)
 {
					out.writeDouble(7, this.total.doubleValue());
				}
				super.writeTo(out);
			}
		}

		/**
		 * Seven optional floats at fields 1 to 7, each fixed 32-bit.
		 */
		public static final class Measures extends ExtendableMessageNano<Measures>
		{
			public Float width = null;
			public Float height = null;
			public Float depth = null;
			public Float area = null;
			public Float perimeter = null;
			public Float angle = null;
			public Float scale = null;

			public Measures()
			{
				unknownFieldData = null;
				cachedSize = -1;
			}

			@Override
			protected final int computeSerializedSize()
			{
				int r = super.computeSerializedSize();
				if (this.width != null)
 {
					this.width.floatValue();
					r += CodedOutputByteBufferNano.computeFloatSize(1, this.width);
				}
				if (this.height != null)
 {
					this.height.floatValue();
					r += CodedOutputByteBufferNano.computeFloatSize(2, this.height);
				}
				if (this.depth != null)
 {
					this.depth.floatValue();
					r += CodedOutputByteBufferNano.computeFloatSize(3, this.depth);
				}
				if (this.area != null)
 {
					this.area.floatValue();
					r += CodedOutputByteBufferNano.computeFloatSize(4, this.area);
				}
				if (this.perimeter != null)
 {
					this.perimeter.floatValue();
					r += CodedOutputByteBufferNano.computeFloatSize(5, this.perimeter);
				}
				if (this.angle != null)
 {
					this.angle.floatValue();
					r += CodedOutputByteBufferNano.computeFloatSize(6, this.angle);
				}
				if (this.scale != null)
 {
					this.scale.floatValue();
					r += CodedOutputByteBufferNano.computeFloatSize(7, this.scale);
				}
				return r;
			}

			@Override
			public final MessageNano mergeFrom(final CodedInputByteBufferNano in) throws IOException
			{
				while (true)
				{
					final int tag = in.readTag();
					switch (tag)
					{
						case 0:
							return this;
						case 13:
							this.width = Float.intBitsToFloat(in.readRawLittleEndian32());
							break;
						case 21:
							this.height = Float.intBitsToFloat(in.readRawLittleEndian32());
							break;
						case 29:
							this.depth = Float.intBitsToFloat(in.readRawLittleEndian32());
							break;
						case 37:
							this.area = Float.intBitsToFloat(in.readRawLittleEndian32());
							break;
						case 45:
							this.perimeter = Float.intBitsToFloat(in.readRawLittleEndian32());
							break;
						case 53:
							this.angle = Float.intBitsToFloat(in.readRawLittleEndian32());
							break;
						// 61 = 7*8+5 is the last float field. Its tag still fits in one byte, so
						// every float here costs 5 bytes.
						case 61:
							this.scale = Float.intBitsToFloat(in.readRawLittleEndian32());
							break;
						default:
							if (!super.storeUnknownField(in, tag))
								return this;
							break;
					}
				}
			}

			@Override
			public final void writeTo(final CodedOutputByteBufferNano out) throws IOException
			{
				if (this.width != null)
 {
					out.writeFloat(1, this.width.floatValue());
				}
				if (this.height != null)
 {
					out.writeFloat(2, this.height.floatValue());
				}
				if (this.depth != null)
 {
					out.writeFloat(3, this.depth.floatValue());
				}
				if (this.area != null)
 {
					out.writeFloat(4, this.area.floatValue());
				}
				if (this.perimeter != null)
 {
					out.writeFloat(5, this.perimeter.floatValue());
				}
				if (this.angle != null)
 {
					out.writeFloat(6, this.angle.floatValue());
				}
				if (this.scale != null)
 {
					out.writeFloat(7, this.scale.floatValue());
				}
				super.writeTo(out);
			}
		}

		/**
		 * Three optional strings at fields 1 to 3. It is used as a single field by TextAnnotation,
		 * Feature and Block, and as the element type of TextAnnotation.entities.
		 */
		public static final class Entity extends ExtendableMessageNano<Entity>
		{
			private static volatile Entity[] entityCache = null;
			public static Entity[] emptyArray()
			{
				if (entityCache == null)
				{
					synchronized (InternalNano.LAZY_INIT_LOCK)
					{
						if (entityCache == null)
							entityCache = new Entity[0];
					}
				}
				return entityCache;
			}

			public String id = null;
			public String type = null;
			public String value = null;

			public Entity()
			{
				unknownFieldData = null;
				cachedSize = -1;
			}

			@Override
			protected final int computeSerializedSize()
			{
				int r = super.computeSerializedSize();
				if (this.id != null)
					r += CodedOutputByteBufferNano.computeStringSize(1, this.id);
				if (this.type != null)
					r += CodedOutputByteBufferNano.computeStringSize(2, this.type);
				if (this.value != null)
					r += CodedOutputByteBufferNano.computeStringSize(3, this.value);
				return r;
			}

			@Override
			public final MessageNano mergeFrom(final CodedInputByteBufferNano in) throws IOException
			{
				while (true)
				{
					final int tag = in.readTag();
					switch (tag)
					{
						case 0:
							return this;
						case 10:
							this.id = in.readString();
							break;
						case 18:
							this.type = in.readString();
							break;
						case 26:
							this.value = in.readString();
							break;
						default:
							if (!super.storeUnknownField(in, tag))
								return this;
							break;
					}
				}
			}

			@Override
			public final void writeTo(final CodedOutputByteBufferNano out) throws IOException
			{
				if (this.id != null)
					out.writeString(1, this.id);
				if (this.type != null)
					out.writeString(2, this.type);
				if (this.value != null)
					out.writeString(3, this.value);
				super.writeTo(out);
			}
		}

		/**
		 * Two optional strings at fields 1 and 2, each sized and written only when non-null.
		 */
		public static final class Locale2 extends ExtendableMessageNano<Locale2>
		{
			public String language = null;
			public String country = null;

			public Locale2()
			{
				unknownFieldData = null;
				cachedSize = -1;
			}

			@Override
			protected final int computeSerializedSize()
			{
				int r = super.computeSerializedSize();
				if (this.language != null)
					r += CodedOutputByteBufferNano.computeStringSize(1, this.language);
				if (this.country != null)
					r += CodedOutputByteBufferNano.computeStringSize(2, this.country);
				return r;
			}

			@Override
			public final MessageNano mergeFrom(final CodedInputByteBufferNano in) throws IOException
			{
				while (true)
				{
					final int tag = in.readTag();
					switch (tag)
					{
						case 0:
							return this;
						case 10:
							this.language = in.readString();
							break;
						case 18:
							this.country = in.readString();
							break;
						default:
							if (!super.storeUnknownField(in, tag))
								return this;
							break;
					}
				}
			}

			@Override
			public final void writeTo(final CodedOutputByteBufferNano out) throws IOException
			{
				if (this.language != null)
					out.writeString(1, this.language);
				if (this.country != null)
					out.writeString(2, this.country);
				super.writeTo(out);
			}
		}

		/**
		 * Holds only the repeated Block list at field 2; field 1 is not declared, so any tag for
		 * it is kept as unknown data.
		 */
		public static final class Pages extends ExtendableMessageNano<Pages>
		{
			/**
			 * kind, which mergeFrom keeps only for 0, 4 or 5, plus an int32 level and two strings
			 * at fields 3 and 4.
			 */
			public static final class Reference extends ExtendableMessageNano<Reference>
			{
				public Integer kind;
				public Integer level = null;
				public String prefix = null;
				public String source = null;

				public Reference()
				{
					unknownFieldData = null;
					cachedSize = -1;
				}

				@Override
				protected final int computeSerializedSize()
				{
					int r = super.computeSerializedSize();
					if (this.kind != null)
						r += CodedOutputByteBufferNano.computeInt32Size(1, this.kind);
					if (this.level != null)
						r += CodedOutputByteBufferNano.computeInt32Size(2, this.level);
					if (this.prefix != null)
						r += CodedOutputByteBufferNano.computeStringSize(3, this.prefix);
					if (this.source != null)
						r += CodedOutputByteBufferNano.computeStringSize(4, this.source);
					return r;
				}

				@Override
				public final MessageNano mergeFrom(final CodedInputByteBufferNano in) throws IOException
				{
					while (true)
					{
						final int tag = in.readTag();
						switch (tag)
						{
							case 0:
								return this;
							case 8:
								// Kinds 1 to 3 are not in the accepted set, so those values are
								// read and dropped along with any number not listed.
								final int value = in.readInt32();
								switch (value)
								{
									case 0:
									case 4:
									case 5:
										this.kind = value;
										continue;
								}
								break;
							case 16:
								this.level = in.readInt32();
								break;
							case 26:
								this.prefix = in.readString();
								break;
							case 34:
								this.source = in.readString();
								break;
							default:
								if (!super.storeUnknownField(in, tag))
									return this;
								break;
						}
					}
				}

				@Override
				public final void writeTo(final CodedOutputByteBufferNano out) throws IOException
				{
					if (this.kind != null)
						out.writeInt32(1, this.kind);
					if (this.level != null)
						out.writeInt32(2, this.level);
					if (this.prefix != null)
						out.writeString(3, this.prefix);
					if (this.source != null)
						out.writeString(4, this.source);
					super.writeTo(out);
				}
			}

			/**
			 * Nine optional fields: an int64 at 1, a range-checked kind at 2, a Reference and an
			 * Entity, two repeated string lists at 5 and 6, a description, a status that mergeFrom
			 * keeps only for 0 or 1, and a name.
			 */
			public static final class Block extends ExtendableMessageNano<Block>
			{
				private static volatile Block[] blockCache = null;
				public static Block[] emptyArray()
				{
					if (blockCache == null)
					{
						synchronized (InternalNano.LAZY_INIT_LOCK)
						{
							if (blockCache == null)
								blockCache = new Block[0];
						}
					}
					return blockCache;
				}

				public Long timestamp = null;
				public Integer kind;
				public Reference reference = null;
				public Entity entity = null;
				/**
				 * Both string lists start as the runtime's shared empty string array. mergeFrom
				 * replaces them rather than filling them.
				 */
				public String[] labels = WireFormatNano.EMPTY_STRING_ARRAY;
				public String[] tags = WireFormatNano.EMPTY_STRING_ARRAY;
				public String description = null;
				public Integer status;
				public String name = null;

				public Block()
				{
					unknownFieldData = null;
					cachedSize = -1;
				}

				@Override
				protected final int computeSerializedSize()
				{
					int r = super.computeSerializedSize();
					if (this.timestamp != null)
						r += CodedOutputByteBufferNano.computeInt64Size(1, this.timestamp
								.longValue());
					if (this.kind != null)
						r += CodedOutputByteBufferNano.computeInt32Size(2, this.kind);
					if (this.reference != null)
						r += CodedOutputByteBufferNano.computeMessageSize(3, this.reference);
					if (this.entity != null)
						r += CodedOutputByteBufferNano.computeMessageSize(4, this.entity);
					// Sums each non-null label's length varint and bytes, then adds one tag byte
					// per label for field 5, tag 42. For example, labels "ab" and "c" give (1+2) +
					// (1+1) = 5 data bytes plus 2 tag bytes, so 7.
					if (this.labels != null
							&& this.labels.length > 0)
					{
						int dataSize = 0;
						int labelCount = 0;
						for (int index = 0; index < this.labels.length;
								index++) {
							String string = this.labels[index];
							if (string != null)
 {
								labelCount++;
								dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(string);
							}
						}
						// One tag byte per non-null entry.
						r += dataSize + labelCount * 1;
					}
					// The tags list uses field 6, tag 50, which also fits in one byte, so the same
					// one-byte-per-entry count holds.
					if (this.tags != null
							&& this.tags.length > 0)
					{
						int dataSize = 0;
						int tagCount = 0;
						for (int index = 0; index < this.tags.length;
								index++) {
							String string = this.tags[index];
							if (string != null)
 {
								tagCount++;
								dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(string);
							}
						}
						r += dataSize + tagCount * 1;
					}
					if (this.description != null)
						r += CodedOutputByteBufferNano.computeStringSize(7, this.description);
					if (this.status != null)
						r += CodedOutputByteBufferNano.computeInt32Size(8, this.status);
					if (this.name != null)
						r += CodedOutputByteBufferNano.computeStringSize(9, this.name);
					return r;
				}

				@Override
				public final MessageNano mergeFrom(final CodedInputByteBufferNano in) throws IOException
				{
					while (true)
					{
						final int tag = in.readTag();
						switch (tag)
						{
							case 0:
								return this;
							case 8:
								// The timestamp is read as a plain int64 varint; any value is
								// accepted.
								this.timestamp = in
										.readInt64();
								break;
							case 16:
								// Kinds 0 to 8 and 2000 are kept at once. Other values pass
								// through a second check below before being discarded.
								final int value = in.readInt32();
								switch (value)
								{
									case 0:
									case 1:
									case 2:
									case 3:
									case 4:
									case 5:
									case 6:
									case 7:
									case 8:
									case 2000:
										this.kind = value;
										continue;
									default:
										// This second check admits 1000 and 1001. Every other
										// value, such as 9, is consumed and ignored.
										switch (value)
										{
											case 1000:
											case 1001:
												this.kind = value;
												continue;
										}
										continue;
								}
							// Case 16 never falls into this case despite having no break, because
							// every path through its switches ends in continue.
							case 26:
								if (this.reference == null)
									this.reference = new Reference();
								in.readMessage(this.reference);
								break;
							case 34:
								if (this.entity == null)
									this.entity = new Entity();
								in.readMessage(this.entity);
								break;
							case 42:
								// Appends a counted run of tag-42 strings. With one label present
								// and a run of 2, the new array has 3 slots: the copy fills 0, the
								// loop fills 1, and the read after the loop fills 2.
								int labelCount = WireFormatNano.getRepeatedFieldArrayLength(in, 42);
								int index = this.labels == null ? 0
										: this.labels.length;
								String[] newLabels = new String[labelCount
										+ index];
								if (index != 0)
 {
									System.arraycopy(this.labels, 0, newLabels, 0, index);
								}

								for (;
										index < newLabels.length
												- 1;
										index++) {
									// The string must be read before the next tag is consumed,
									// because that tag sits after the string's bytes on the wire.
									final String label = in.readString();
									in.readTag();
									newLabels[index] = label;
								}
								String lastLabel = in.readString();
								newLabels[index] = lastLabel;
								this.labels = newLabels;
								break;
							case 50:
								int tagCount = WireFormatNano.getRepeatedFieldArrayLength(
										in, 50);
								int tagIndex = this.tags == null ? 0
										: this.tags.length;
								String[] newTags = new String[tagCount
										+ tagIndex];
								if (tagIndex != 0)
 {
									System.arraycopy(this.tags, 0, newTags, 0,
											tagIndex);
								}
								for (;
										tagIndex < newTags.length
												- 1;
										tagIndex++) {
									String tagString = in.readString();
									in.readTag();
									newTags[tagIndex] = tagString;
								}
								String lastTagString = in.readString();
								newTags[tagIndex] = lastTagString;
								this.tags = newTags;
								break;
							case 58:
								this.description = in.readString();
								break;
							case 64:
								// 64 = 8*8+0: status is a varint, and only 0 and 1 are stored.
								int statusValue = in.readInt32();
								switch (statusValue)
								{
									case 0:
									case 1:
										this.status = Integer.valueOf(statusValue);
										continue;
								}
								// Any other status value has already been read, so it is dropped
								// and status keeps its previous value.
								continue;
							case 74:
								this.name = in.readString();
								break;
							default:
								if (!super.storeUnknownField(in, tag))
									return this;
								break;
						}
					}
				}

				@Override
				public final void writeTo(final CodedOutputByteBufferNano out) throws IOException
				{
					if (this.timestamp != null)
						out.writeInt64(1, this.timestamp.longValue());
					if (this.kind != null)
						out.writeInt32(2, this.kind);
					if (this.reference != null)
						out.writeMessage(3, this.reference);
					if (this.entity != null)
						out.writeMessage(4, this.entity);
					// Each non-null label is written as its own field-5 string with its own tag,
					// which is what the one-byte-per-entry count in the size pass assumes.
					if (this.labels != null
							&& this.labels.length > 0)
						for (int i = 0; i < this.labels.length; i++)
						{
							final String element = this.labels[i];
							if (element != null)
							{
								out.writeString(5, element);
							}
						}
					if (this.tags != null
							&& this.tags.length > 0)
						for (int i = 0; i < this.tags.length; i++)
						{
							final String element = this.tags[i];
							if (element != null)
							{
								out.writeString(6, element);
							}
						}
					if (this.description != null)
						out.writeString(7, this.description);
					if (this.status != null)
						out.writeInt32(8, this.status);
					if (this.name != null)
						out.writeString(9, this.name);
					super.writeTo(out);
				}
			}

			/**
			 * Initialized to the shared empty Block array. mergeFrom swaps in a new array instead
			 * of writing into it.
			 */
			public Block[] blocks = Block.emptyArray();

			public Pages()
			{
				unknownFieldData = null;
				cachedSize = -1;
			}

			@Override
			protected final int computeSerializedSize()
			{
				int r = super.computeSerializedSize();
				if (this.blocks != null
						&& this.blocks.length > 0)
					for (int i = 0; i < this.blocks.length; i++)
					{
						final Block element = this.blocks[i];
						if (element != null)
						{
							r += CodedOutputByteBufferNano.computeMessageSize(2, element);
						}
					}
				return r;
			}

			@Override
			public final MessageNano mergeFrom(final CodedInputByteBufferNano in) throws IOException
			{
				while (true)
				{
					final int tag = in.readTag();
					switch (tag)
					{
						case 0:
							return this;
						case 18:
							// Counts the run of tag-18 Block entries and appends them. Each
							// element is read through readMessage, so a block's own mergeFrom
							// stops at its length prefix.
							int blockCount = WireFormatNano.getRepeatedFieldArrayLength(
									in, 18);
							int index = this.blocks == null ? 0
									: this.blocks.length;
							Block[] newBlocks = new Block[blockCount
									+ index];
							if (index != 0)
 {
								System.arraycopy(this.blocks, 0, newBlocks, 0, index);
							}
							for (;
									index < newBlocks.length
											- 1;
									index++) {
								newBlocks[index] = new Block();
								in.readMessage(newBlocks[index]);
								in.readTag();
							}
							newBlocks[index] = new Block();
							in.readMessage(newBlocks[index]);
							this.blocks = newBlocks;
							break;
						default:
							if (!super.storeUnknownField(in, tag))
								return this;
							break;
					}
				}
			}

			@Override
			public final void writeTo(final CodedOutputByteBufferNano out) throws IOException
			{
				if (this.blocks != null
						&& this.blocks.length > 0)
					for (int i = 0; i < this.blocks.length; i++)
					{
						final Block element = this.blocks[i];
						if (element != null)
						{
							out.writeMessage(2, element);
						}
					}
				super.writeTo(out);
			}
		}

		public TextAnnotation()
		{
			unknownFieldData = null;
			cachedSize = -1;
		}

		@Override
		protected final int computeSerializedSize()
		{
			// Starts from the base-class share for unknown fields, then adds every set field from
			// 1 to 16 in the order writeTo uses.
			int r = super.computeSerializedSize();
			if (this.locale != null)
				r += CodedOutputByteBufferNano.computeMessageSize(1, this.locale);
			if (this.entity != null)
				r += CodedOutputByteBufferNano.computeMessageSize(2, this.entity);
			if (this.timestamp != null)
				r += CodedOutputByteBufferNano.computeInt64Size(3, this.timestamp
						.longValue());
			if (this.entities != null
					&& this.entities.length > 0)
				for (int i = 0; i < this.entities.length; i++)
				{
					final Entity element = this.entities[i];
					if (element != null)
					{
						r += CodedOutputByteBufferNano.computeMessageSize(4, element);
					}
				}
			if (this.layout != null)
				r += CodedOutputByteBufferNano.computeMessageSize(5, this.layout);
			if (this.property != null)
				r += CodedOutputByteBufferNano.computeMessageSize(6, this.property);
			if (this.text != null)
				r += CodedOutputByteBufferNano.computeStringSize(7, this.text);
			if (this.direction != null)
				r += CodedOutputByteBufferNano.computeInt32Size(8, this.direction);
			if (this.style != null)
				r += CodedOutputByteBufferNano.computeMessageSize(9, this.style);
			if (this.geometry != null)
				r += CodedOutputByteBufferNano.computeMessageSize(10, this.geometry);
			if (this.spans != null)
				r += CodedOutputByteBufferNano.computeMessageSize(11, this.spans);
			if (this.relations != null)
				r += CodedOutputByteBufferNano.computeMessageSize(12, this.relations);
			if (this.features != null)
				r += CodedOutputByteBufferNano.computeMessageSize(13, this.features);
			if (this.structure != null)
				r += CodedOutputByteBufferNano.computeMessageSize(14, this.structure);
			if (this.confidence != null)
				r += CodedOutputByteBufferNano.computeMessageSize(15, this.confidence);
			// Field 16's tag is 130, which needs a two-byte varint. An empty pages therefore costs
			// 2 tag bytes plus a one-byte zero length, so 3.
			if (this.pages != null)
				r += CodedOutputByteBufferNano.computeMessageSize(16, this.pages);
			return r;
		}

		@Override
		public final MessageNano mergeFrom(final CodedInputByteBufferNano in) throws IOException
		{
			while (true)
			{
				// Each pass reads one tag and dispatches on it. A message field may appear more
				// than once, and every occurrence merges into the same child.
				final int tag = in.readTag();
				switch (tag)
				{
					case 0:
						return this;
					case 10:
						if (this.locale == null)
							this.locale = new Locale2();
						in.readMessage(this.locale);
						break;
					case 18:
						if (this.entity == null)
							this.entity = new Entity();
						in.readMessage(this.entity);
						break;
					case 24:
						this.timestamp = in.readInt64();
						break;
					case 34:
						// Counts the run of tag-34 entries and appends them after any entities
						// already held, reading the tag that follows every element except the
						// last.
						int entityCount = WireFormatNano.getRepeatedFieldArrayLength(in,
								34);
						int index = this.entities == null ? 0 : this.entities.length;
						Entity[] newEntities = new Entity[entityCount + index];
						if (index != 0)
 {
							System.arraycopy(this.entities, 0, newEntities, 0, index);
						}

						for (;
								index < newEntities.length - 1;
								index++) {
							newEntities[index] = new Entity();
							in.readMessage(newEntities[index]);
							in.readTag();
						}
						newEntities[index] = new Entity();
						in.readMessage(newEntities[index]);
						this.entities = newEntities;
						break;
					case 42:
						if (this.layout == null)
							this.layout = new Layout2();
						in.readMessage(this.layout);
						break;
					case 50:
						if (this.property == null)
							this.property = new Property2();
						in.readMessage(this.property);
						break;
					case 58:
						this.text = in.readString();
						break;
					case 64:
						// Values outside the known set are skipped.
						final int value = in.readInt32();
						// The accepted set is 0 through 6 plus 11 and 21. For example, a varint of
						// 7 is consumed and direction keeps its previous value.
						switch (value)
						{
							case 0:
							case 1:
							case 2:
							case 3:
							case 4:
							case 5:
							case 6:
							case 11:
							case 21:
								this.direction = value;
								continue;
						}
						break;
					case 74:
						if (this.style == null)
							this.style = new Style();
						in.readMessage(this.style);
						break;
					case 82:
						if (this.geometry == null)
							this.geometry = new Geometry();
						in.readMessage(this.geometry);
						break;
					case 90:
						if (this.spans == null)
							this.spans = new Span();
						in.readMessage(this.spans);
						break;
					case 98:
						if (this.relations == null)
							this.relations = new Relation();
						in.readMessage(this.relations);
						break;
					case 106:
						if (this.features == null)
							this.features = new Feature();
						in.readMessage(this.features);
						break;
					case 114:
						if (this.structure == null)
							this.structure = new Structure();
						in.readMessage(this.structure);
						break;
					case 122:
						if (this.confidence == null)
							this.confidence = new Confidence();
						in.readMessage(this.confidence);
						break;
					// 130 = 16*8+2 is the only tag in this message that exceeds one byte, so
					// readTag returns it from a two-byte varint.
					case 130:
						if (this.pages == null)
							this.pages = new Pages();
						in.readMessage(this.pages);
						break;
					default:
						if (!super.storeUnknownField(in, tag))
							return this;
						break;
				}
			}
		}

		@Override
		public final void writeTo(final CodedOutputByteBufferNano out) throws IOException
		{
			// Writes fields 1 to 16 in ascending order, matching the size pass field by field.
			// Nested messages carry length prefixes from their cached sizes.
			if (this.locale != null)
				out.writeMessage(1, this.locale);
			if (this.entity != null)
				out.writeMessage(2, this.entity);
			if (this.timestamp != null)
				out.writeInt64(3, this.timestamp.longValue());
			if (this.entities != null
					&& this.entities.length > 0)
				for (int i = 0; i < this.entities.length; i++)
				{
					final Entity element = this.entities[i];
					if (element != null)
					{
						out.writeMessage(4, element);
					}
				}
			if (this.layout != null)
				out.writeMessage(5, this.layout);
			if (this.property != null)
				out.writeMessage(6, this.property);
			if (this.text != null)
				out.writeString(7, this.text);
			if (this.direction != null)
				out.writeInt32(8, this.direction);
			if (this.style != null)
				out.writeMessage(9, this.style);
			if (this.geometry != null)
				out.writeMessage(10, this.geometry);
			if (this.spans != null)
				out.writeMessage(11, this.spans);
			if (this.relations != null)
				out.writeMessage(12, this.relations);
			if (this.features != null)
				out.writeMessage(13, this.features);
			if (this.structure != null)
				out.writeMessage(14, this.structure);
			if (this.confidence != null)
				out.writeMessage(15, this.confidence);
			if (this.pages != null)
				out.writeMessage(16, this.pages);
			// Unknown fields and extensions kept by mergeFrom are written after field 16, so
			// reading and then writing preserves them.
			super.writeTo(out);
		}
	}

}
