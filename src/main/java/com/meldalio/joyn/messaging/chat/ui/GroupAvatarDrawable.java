/*
 * Composes the avatars of up to four chat members into one drawable, split into halves or
 * quadrants with transparent separators. The private constructor does all the work up front: it
 * places one AvatarSlot per visible member, loads each slot's bitmap through loadAvatar, and
 * computes a centered crop with fitCenter. After that, drawing only copies those bitmaps. The
 * ready flag links the two phases: drawContent draws nothing unless construction finished without
 * an exception. render wraps the whole process and returns a standalone bitmap.
 */
package com.meldalio.joyn.messaging.chat.ui;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.ContactsContract;

import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.contacts.profile.ui.AvatarBitmapBuilder;
import com.meldalio.joyn.contacts.profile.ui.BaseAvatarDrawable;
import com.meldalio.rcslib.core.api.contacts.Contact;
import com.meldalio.rcslib.core.api.contacts.ContactUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class GroupAvatarDrawable
  extends BaseAvatarDrawable
{
  /**
   * Set true only at the end of a construction that built every slot for the recipient count. It
   * stays false for a null or empty list, or when any load throws, and then drawContent does
   * nothing.
   */
  private boolean ready = false;
  /**
   * Paint used for slots whose bitmap has no contact photo. It receives the color filter from
   * onColorFilterChanged and copies the caller's transfer mode on each draw, so the filter reaches
   * only those slots.
   */
  private Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Context context;
  private List<String> recipients;
  /**
   * Half the divider dimension, applied on each side of a split so that neighboring slots end up
   * about one divider apart.
   */
  private int gap;
  /**
   * Both origins stay 0, so every slot rectangle is measured from the drawable's top-left corner.
   */
  private int originX;
  private int originY;
  /**
   * Slots fill in order: one member uses the whole area, two sit side by side, three form a left
   * half plus a stacked right column, and four or more form a 2x2 grid.
   */
  private AvatarSlot firstSlot;
  private AvatarSlot secondSlot;
  private AvatarSlot thirdSlot;
  private AvatarSlot fourthSlot;

  /**
   * Renders the group avatar into a new ARGB_8888 bitmap at the drawable's intrinsic size. It
   * falls back to 1x1 when either dimension is not positive, so createBitmap never receives zero.
   * Bounds are set to the canvas size before draw, so the slot geometry and the bitmap agree.
   */
  public static Bitmap render(Context paramContext, List<String> paramList)
  {
    GroupAvatarDrawable groupAvatarDrawable = new GroupAvatarDrawable(paramContext, paramList);
    Bitmap bitmap;
    if ((groupAvatarDrawable.getIntrinsicWidth() > 0) && (groupAvatarDrawable.getIntrinsicHeight() > 0))
    {
      bitmap = Bitmap.createBitmap(groupAvatarDrawable.getIntrinsicWidth(), groupAvatarDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
    }
    else
    {
      bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }
    Canvas canvas = new Canvas(bitmap);
    groupAvatarDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
    groupAvatarDrawable.draw(canvas);
    return bitmap;
  }

  private GroupAvatarDrawable(Context paramContext, List<String> paramList)
  {
    super(paramContext, AvatarSize.NORMAL);
    this.context = paramContext;
    this.recipients = paramList;
    // Example: a 5 px divider becomes a gap of 2, so with width 100 the left slot ends at 48 and
    // the right one starts at 52, leaving 4 px; an odd divider loses a pixel. A zero or negative
    // value is left unhalved.
    this.gap = this.context.getResources().getDimensionPixelSize(R.dimen.profile_gc_divider);
    if (this.gap > 0)
    {
      this.gap /= 2;
    }
    int width = getWidth();
    int height = getHeight();
    try
    {
      // A null or empty list skips layout and falls through to ready = false.
      if ((this.recipients != null) && (!this.recipients.isEmpty()))
      {
        this.originX = 0;
        this.originY = 0;
        int size = this.recipients.size();
        if (size == 1)
        {
          this.firstSlot = new AvatarSlot();
          this.firstSlot.dstRect = new Rect(this.originX, this.originY, this.originX + width, this.originY + height);
          // A single member is loaded at the full drawable size, so fitCenter's crop spans the
          // whole bitmap.
          layoutSlot(this.recipients.get(0), this.firstSlot, width, height);
        }
        else if (size == 2)
        {
          int halfWidth = width / 2;
          this.firstSlot = new AvatarSlot();
          this.secondSlot = new AvatarSlot();
          // Both halves load bitmaps at the full drawable size, and fitCenter then keeps a
          // centered vertical strip. For example, a 100x100 bitmap in a 48x100 slot keeps columns
          // 26 to 74.
          this.firstSlot.dstRect = new Rect(this.originX, this.originY, this.originX + halfWidth - this.gap, this.originY + height);
          this.secondSlot.dstRect = new Rect(this.originX + halfWidth + this.gap, this.originY, this.originX + width, this.originY + height);
          layoutSlot(this.recipients.get(0), this.firstSlot, width, height);
          layoutSlot(this.recipients.get(1), this.secondSlot, width, height);
        }
        else if (size == 3)
        {
          int halfWidth = width / 2;
          int halfHeight = height / 2;
          this.firstSlot = new AvatarSlot();
          this.secondSlot = new AvatarSlot();
          this.thirdSlot = new AvatarSlot();
          // The first member gets the full-height left half, loaded at full size and
          // center-cropped. The other two get quarter tiles loaded at half size.
          this.firstSlot.dstRect = new Rect(this.originX, this.originY, this.originX + halfWidth - this.gap, this.originY + height);
          this.secondSlot.dstRect = new Rect(this.originX + halfWidth + this.gap, this.originY, this.originX + width, this.originY + halfHeight - this.gap);
          this.thirdSlot.dstRect = new Rect(this.originX + halfWidth + this.gap, this.originY + halfHeight + this.gap, this.originX + width, this.originY + height);
          layoutSlot(this.recipients.get(0), this.firstSlot, width, height);
          layoutSlot(this.recipients.get(1), this.secondSlot, halfWidth, halfHeight);
          layoutSlot(this.recipients.get(2), this.thirdSlot, halfWidth, halfHeight);
        }
        else if (size >= 4)
        {
          int halfWidth = width / 2;
          int halfHeight = height / 2;
          this.firstSlot = new AvatarSlot();
          this.secondSlot = new AvatarSlot();
          this.thirdSlot = new AvatarSlot();
          this.fourthSlot = new AvatarSlot();
          // Quadrant order is top-left, bottom-left, top-right, bottom-right. drawContent relies
          // on this when it reads the outer edges from the second and third slots.
          this.firstSlot.dstRect = new Rect(this.originX, this.originY, this.originX + halfWidth - this.gap, this.originY + halfHeight - this.gap);
          this.secondSlot.dstRect = new Rect(this.originX, this.originY + halfHeight + this.gap, this.originX + halfWidth - this.gap, this.originY + height);
          this.thirdSlot.dstRect = new Rect(this.originX + halfWidth + this.gap, this.originY, this.originX + width, this.originY + halfHeight - this.gap);
          this.fourthSlot.dstRect = new Rect(this.originX + halfWidth + this.gap, this.originY + halfHeight + this.gap, this.originX + width, this.originY + height);
          // With more than four members, starred contacts move to the front, so they take the
          // first slots.
          List<String> sorted = sortContactsFirst(this.recipients);
          layoutSlot(sorted.get(0), this.firstSlot, halfWidth, halfHeight);
          layoutSlot(sorted.get(1), this.secondSlot, halfWidth, halfHeight);
          layoutSlot(sorted.get(2), this.thirdSlot, halfWidth, halfHeight);
          // Only an exact count of four loads the fourth member's avatar, with the same masking
          // rule as the other slots.
          if (this.recipients.size() == 4)
          {
            loadAvatar(this.fourthSlot, sorted.get(3), halfWidth, halfHeight);
          }
          else
          {
            // More than four members: the last slot shows a placeholder image
            this.fourthSlot.masked = false;
            // The placeholder is scaled to fit inside the slot size minus the gap, without
            // cropping. Its masked flag is false, so maskPaint's color filter is not used for it.
            this.fourthSlot.bitmap = RcsApplication.getRcsComponent().getPicasso().load(R.drawable.ic_profile_unknown).resize(halfWidth - this.gap, halfHeight - this.gap).centerInside().get();
          }
          // Runs for both branches, because loadAvatar does not compute the crop the way
          // layoutSlot does.
          fitCenter(new Rect(0, 0, this.fourthSlot.bitmap.getWidth(), this.fourthSlot.bitmap.getHeight()), this.fourthSlot.dstRect, this.fourthSlot.srcRect);
        }
        this.ready = true;
        return;
      }
      this.ready = false;
      return;
    }
    catch (Exception paramException)
    {
      this.ready = false;
      return;
    }
  }

  /**
   * Returns the same list for four or fewer members. Otherwise it builds a new list with each
   * starred contact inserted at index 0, which reverses the starred contacts' relative order while
   * unstarred ones keep theirs. Example: a, b*, c, d*, e becomes d, b, a, c, e.
   */
  private List<String> sortContactsFirst(List<String> paramList)
  {
    if (paramList.size() <= 4) {
      return paramList;
    }
    List<String> sorted = new ArrayList<>();
    for (String str : paramList)
    {
      Contact contact = RcsApplication.getRcsComponent().getContactsService().getContactByNumber(str);
      if ((contact != null) && (contact.isStarred()))
      {
        sorted.add(0, str);
        continue;
      }
      sorted.add(str);
    }
    return sorted;
  }

  /**
   * Paints two bands with the given paint: everything below y = paramInt1 across the full width,
   * and everything right of x = paramInt2 across the full height. These cover any strip the slot
   * rectangles leave at the bottom and right edges.
   */
  private void drawGaps(Canvas paramCanvas, Paint paramPaint, int paramInt1, int paramInt2)
  {
    paramCanvas.drawRect(this.originX, paramInt1, getWidth(), getHeight(), paramPaint);
    paramCanvas.drawRect(paramInt2, this.originY, getWidth(), getHeight(), paramPaint);
  }

  // Picks the centered part of paramRect1 whose aspect ratio matches paramRect2 and stores it in paramRect3
  private static void fitCenter(Rect paramRect1, Rect paramRect2, Rect paramRect3)
  {
    // The larger ratio decides which axis stays whole; the other axis is cut to the destination's
    // shape using the smaller ratio, and equal ratios take the first branch. The center is
    // measured from 0, so the source rect must start at the origin, as it does at both call sites.
    // Example: a 100x100 source into a 48x100 slot gives ratios 2.08 and 1.0, so rows stay 0 to
    // 100 and the 48-wide strip spans columns 26 to 74.
    float widthRatio = (float) paramRect1.width() / paramRect2.width();
    float heightRatio = (float) paramRect1.height() / paramRect2.height();
    if (widthRatio >= heightRatio)
    {
      paramRect3.top = paramRect1.top;
      paramRect3.bottom = paramRect1.bottom;
      float scaledWidth = paramRect2.width() * heightRatio;
      float center = paramRect1.width() / 2;
      float halfWidth = scaledWidth / 2.0F;
      paramRect3.left = ((int) (center - halfWidth));
      paramRect3.right = ((int) (paramRect1.width() / 2 + halfWidth));
      return;
    }
    // The source is relatively taller than the slot, so the full width is kept and a centered band
    // of rows is taken.
    paramRect3.left = paramRect1.left;
    paramRect3.right = paramRect1.right;
    float scaledHeight = paramRect2.height() * widthRatio;
    float center = paramRect1.height() / 2;
    float halfHeight = scaledHeight / 2.0F;
    paramRect3.top = ((int) (center - halfHeight));
    paramRect3.bottom = ((int) (paramRect1.height() / 2 + halfHeight));
  }

  /**
   * Looks up the contact for the number. When found, it loads the contact's photo from the
   * contacts provider, center-cropped to the requested size, and uses the contact's display name.
   * The builder then makes the final bitmap with a background color derived from the number, so an
   * unknown number still gets an avatar with no name or photo. An IOException from the photo load
   * propagates to the constructor, which marks the drawable not ready.
   */
  private void loadAvatar(AvatarSlot paramAvatarSlot, String paramString, int paramInt1, int paramInt2) throws IOException
  {
    Contact contact = RcsApplication.getRcsComponent().getContactsService().getContactByNumber(paramString);
    Bitmap photo = null;
    String name;
    if (contact != null)
    {
      Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.getId());
      photo = RcsApplication.getRcsComponent().getPicasso().load(uri).resize(paramInt1, paramInt2).centerCrop().get();
      name = contact.getDisplayName();
    }
    else
    {
      name = null;
    }
    // Masked is only ever set to true here; a slot with a loaded photo keeps the default false.
    if (photo == null) {
      paramAvatarSlot.masked = true;
    }
    paramAvatarSlot.bitmap = AvatarBitmapBuilder.create(this.context).setName(name).setPhoto(photo)
        .setBackgroundColor(BaseAvatarDrawable.colorFor(paramString)).resetTextColor().setSize(paramInt1, paramInt2)
        .setTextSizeRes(R.dimen.round_profile_view_textSize_gc).build();
  }

  /**
   * Must run after the slot's dstRect is set, because fitCenter reads that rectangle to compute
   * srcRect.
   */
  private void layoutSlot(String paramString, AvatarSlot paramAvatarSlot, int paramInt1, int paramInt2) throws Exception
  {
    loadAvatar(paramAvatarSlot, paramString, paramInt1, paramInt2);
    fitCenter(new Rect(0, 0, paramAvatarSlot.bitmap.getWidth(), paramAvatarSlot.bitmap.getHeight()), paramAvatarSlot.dstRect, paramAvatarSlot.srcRect);
  }

  /**
   * For each layout, first paints color 0 (fully transparent) over the gutters and edge bands. It
   * then switches to opaque black and draws each bitmap from its srcRect into its dstRect, using
   * maskPaint for masked slots. The branch is chosen by recipient count, which matches the slots
   * the constructor built; the ready check guarantees those slots exist.
   */
  @Override
  protected final void drawContent(Canvas paramCanvas, Paint paramPaint)
  {
    if (this.ready)
    {
      // Copying the transfer mode makes masked slots composite the same way as slots drawn with
      // the caller's paint.
      this.maskPaint.setXfermode(paramPaint.getXfermode());
      if (this.recipients.size() == 1)
      {
        paramPaint.setColor(0);
        drawGaps(paramCanvas, paramPaint, this.firstSlot.dstRect.bottom, this.firstSlot.dstRect.right);
        paramPaint.setColor(-16777216);
        paramCanvas.drawBitmap(this.firstSlot.bitmap, this.firstSlot.srcRect, this.firstSlot.dstRect, this.firstSlot.masked ? this.maskPaint : paramPaint);
        return;
      }
      if (this.recipients.size() == 2)
      {
        paramPaint.setColor(0);
        drawGaps(paramCanvas, paramPaint, this.firstSlot.dstRect.bottom, this.secondSlot.dstRect.right);
        // Fills the vertical gutter between the two halves.
        paramCanvas.drawRect(this.firstSlot.dstRect.right, 0.0F, this.secondSlot.dstRect.left, getHeight(), paramPaint);
        paramPaint.setColor(-16777216);
        paramCanvas.drawBitmap(this.firstSlot.bitmap, this.firstSlot.srcRect, this.firstSlot.dstRect, this.firstSlot.masked ? this.maskPaint : paramPaint);
        paramCanvas.drawBitmap(this.secondSlot.bitmap, this.secondSlot.srcRect, this.secondSlot.dstRect, this.secondSlot.masked ? this.maskPaint : paramPaint);
        return;
      }
      if (this.recipients.size() == 3)
      {
        paramPaint.setColor(0);
        drawGaps(paramCanvas, paramPaint, this.firstSlot.dstRect.bottom, this.secondSlot.dstRect.right);
        paramCanvas.drawRect(this.firstSlot.dstRect.right, 0.0F, this.secondSlot.dstRect.left, getHeight(), paramPaint);
        // Also fills the horizontal gutter inside the right column.
        paramCanvas.drawRect(this.secondSlot.dstRect.left, this.secondSlot.dstRect.bottom, this.secondSlot.dstRect.right, this.thirdSlot.dstRect.top, paramPaint);
        paramPaint.setColor(-16777216);
        paramCanvas.drawBitmap(this.firstSlot.bitmap, this.firstSlot.srcRect, this.firstSlot.dstRect, this.firstSlot.masked ? this.maskPaint : paramPaint);
        paramCanvas.drawBitmap(this.secondSlot.bitmap, this.secondSlot.srcRect, this.secondSlot.dstRect, this.secondSlot.masked ? this.maskPaint : paramPaint);
        paramCanvas.drawBitmap(this.thirdSlot.bitmap, this.thirdSlot.srcRect, this.thirdSlot.dstRect, this.thirdSlot.masked ? this.maskPaint : paramPaint);
        return;
      }
      if (this.recipients.size() >= 4)
      {
        paramPaint.setColor(0);
        // In the grid, the bottom-left and top-right slots give the outer bottom and right edges.
        drawGaps(paramCanvas, paramPaint, this.secondSlot.dstRect.bottom, this.thirdSlot.dstRect.right);
        paramCanvas.drawRect(this.firstSlot.dstRect.right, 0.0F, this.thirdSlot.dstRect.left, getHeight(), paramPaint);
        // Fills the horizontal gutter across the full width.
        paramCanvas.drawRect(0.0F, this.firstSlot.dstRect.bottom, getWidth(), this.secondSlot.dstRect.top, paramPaint);
        paramPaint.setColor(-16777216);
        paramCanvas.drawBitmap(this.firstSlot.bitmap, this.firstSlot.srcRect, this.firstSlot.dstRect, this.firstSlot.masked ? this.maskPaint : paramPaint);
        paramCanvas.drawBitmap(this.secondSlot.bitmap, this.secondSlot.srcRect, this.secondSlot.dstRect, this.secondSlot.masked ? this.maskPaint : paramPaint);
        paramCanvas.drawBitmap(this.thirdSlot.bitmap, this.thirdSlot.srcRect, this.thirdSlot.dstRect, this.thirdSlot.masked ? this.maskPaint : paramPaint);
        paramCanvas.drawBitmap(this.fourthSlot.bitmap, this.fourthSlot.srcRect, this.fourthSlot.dstRect, this.fourthSlot.masked ? this.maskPaint : paramPaint);
      }
    }
  }

  /**
   * The new filter goes to maskPaint, which draws only masked slots.
   */
  @Override
  protected final void onColorFilterChanged(ColorFilter paramColorFilter)
  {
    this.maskPaint.setColorFilter(paramColorFilter);
  }

  /**
   * Draws the content into the base class's canvas with its fill paint, then copies the base
   * class's bitmap onto the target canvas at the top-left corner.
   */
  @Override
  public final void draw(Canvas paramCanvas)
  {
    drawContent(canvas, fillPaint);
    paramCanvas.drawBitmap(bitmap, 0.0F, 0.0F, bitmapPaint);
  }

  /**
   * Per-slot state: the bitmap to draw, dstRect as its place in the drawable, srcRect as the crop
   * of the bitmap chosen by fitCenter, and masked when the bitmap has no contact photo.
   */
  private final class AvatarSlot
  {
    Bitmap bitmap;
    Rect dstRect;
    boolean masked;
    Rect srcRect = new Rect();

    private AvatarSlot() {}
  }
}
