/*
 * Extension helpers that run a drawing block under a temporary canvas state. Each one saves the
 * canvas, applies one clip or transform, and runs the block with the canvas as receiver. It then
 * restores to the saved count in a finally block, so the change is undone even when the block
 * throws or returns early.
 */
package app.graphics

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF

inline fun Canvas.withClip(
  left: Float,
  top: Float,
  right: Float,
  bottom: Float,
  block: Canvas.() -> Unit,
) {
  // save() returns the depth before this save, and apply keeps it as this. restoreToCount(this)
  // then pops this save plus any saves the block left unbalanced.
  save().apply {
    clipRect(left, top, right, bottom)
    try {
      // The qualified receiver is required because inside apply this is the Int save count, not
      // the canvas.
      this@withClip.block()
    } finally {
      restoreToCount(this)
    }
  }
}

inline fun Canvas.withClip(
  left: Int,
  top: Int,
  right: Int,
  bottom: Int,
  block: Canvas.() -> Unit,
) {
  save().apply {
    // Same as the Float overload, with integer edges.
    clipRect(left, top, right, bottom)
    try {
      this@withClip.block()
    } finally {
      restoreToCount(this)
    }
  }
}

inline fun Canvas.withClipPath(clipPath: Path, block: Canvas.() -> Unit) {
  save().apply {
    clipPath(clipPath)
    try {
      this@withClipPath.block()
    } finally {
      restoreToCount(this)
    }
  }
}

inline fun Canvas.withClipRect(clipRect: Rect, block: Canvas.() -> Unit) {
  save().apply {
    clipRect(clipRect)
    try {
      this@withClipRect.block()
    } finally {
      restoreToCount(this)
    }
  }
}

inline fun Canvas.withClipRect(clipRect: RectF, block: Canvas.() -> Unit) {
  save().apply {
    clipRect(clipRect)
    try {
      this@withClipRect.block()
    } finally {
      restoreToCount(this)
    }
  }
}

/**
 * The default identity Matrix makes concat a no-op, so a call with no matrix behaves like
 * withSave.
 */
inline fun Canvas.withMatrix(matrix: Matrix = Matrix(), block: Canvas.() -> Unit) {
  save().apply {
    concat(matrix)
    try {
      this@withMatrix.block()
    } finally {
      restoreToCount(this)
    }
  }
}

inline fun Canvas.withRotation(degrees: Float = 0f, pivotX: Float = 0f, pivotY: Float = 0f, block: Canvas.() -> Unit) {
  save().apply {
    rotate(degrees, pivotX, pivotY)
    try {
      this@withRotation.block()
    } finally {
      restoreToCount(this)
    }
  }
}

inline fun Canvas.withSave(block: Canvas.() -> Unit) {
  save().apply {
    try {
      this@withSave.block()
    } finally {
      restoreToCount(this)
    }
  }
}

/**
 * Scaling is about the pivot: x=2 and pivotX=10 draw a point at 15 at 10 + 2*(15-10) = 20. The
 * defaults leave drawing unchanged.
 */
inline fun Canvas.withScale(x: Float = 1f, y: Float = 1f, pivotX: Float = 0f, pivotY: Float = 0f, block: Canvas.() -> Unit) {
  save().apply {
    scale(x, y, pivotX, pivotY)
    try {
      this@withScale.block()
    } finally {
      restoreToCount(this)
    }
  }
}

inline fun Canvas.withSkew(x: Float = 0f, y: Float = 0f, block: Canvas.() -> Unit) {
  save().apply {
    skew(x, y)
    try {
      this@withSkew.block()
    } finally {
      restoreToCount(this)
    }
  }
}

/**
 * Adds the offset to later coordinates: x=5 draws something placed at 0 at 5. The defaults leave
 * drawing unchanged.
 */
inline fun Canvas.withTranslation(x: Float = 0f, y: Float = 0f, block: Canvas.() -> Unit) {
  save().apply {
    translate(x, y)
    try {
      this@withTranslation.block()
    } finally {
      restoreToCount(this)
    }
  }
}
