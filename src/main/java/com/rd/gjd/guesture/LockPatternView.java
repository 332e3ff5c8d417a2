/*
 * Custom view that draws a 3x3 dot grid and records the dots the finger crosses. On down
 * onTouchEvent starts a new pattern, on move it adds cells from every historical and current point
 * through detectAndAddHit, and on up it reports the pattern and locks input; cancel discards the
 * pattern. Touch handling and drawing share the ordered pattern list, the selected grid,
 * inProgress and the last finger point. onDraw strokes a path through the cell centres, with a
 * trailing segment to the finger while drawing, then draws rings and dots coloured by selection
 * and display mode.
 */
package com.rd.gjd.guesture;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rd.gjd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码九宫格. The finger is followed across a 3x3 grid of dots; each dot it passes is added to
 * the pattern and reported through OnPatternListener. The grid is the largest square that fits
 * inside padding and margin, centred; its hit areas are worked out from the current
 * getWidth()/getHeight(), so they always match what is drawn.
 * <p>
 * After onPatternDetected the finished pattern stays on screen and touches are ignored until the
 * host answers with clearPattern() or enableInput().
 */
public class LockPatternView extends View {

	/** How the current pattern is coloured. */
	public enum DisplayMode {
		/** 正常: the pattern in the line colour. */
		Correct,
		/** 错误: pattern and dots in the error colour until the next touch. */
		Wrong
	}

	/** Callbacks while the user draws. Every list handed over is a copy. */
	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	/** One dot of the grid. There is a single instance per position, so == and equals agree. */
	public static class Cell {
		/**
		 * Built once in the static block; the constructor is private, so Cell.of hands out these
		 * shared instances and no other Cell can exist.
		 */
		private static final Cell[][] CELLS = new Cell[3][3];
		static {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					CELLS[i][j] = new Cell(i, j);
				}
			}
		}

		private final int row;
		private final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		static Cell of(int row, int column) {
			// Also stops a bad stored string in stringToPattern from making a cell off the grid.
			if (row < 0 || row > 2 || column < 0 || column > 2) {
				throw new IllegalArgumentException("cell out of range: " + row + "," + column);
			}
			return CELLS[row][column];
		}

		@Override
		public String toString() {
			return "(row=" + row + ",clmn=" + column + ")";
		}
	}

	/**
	 * Ring and dot colour of unselected dots in Correct mode.
	 */
	private static final int COLOR_NORMAL = 0xFFCCCCCC;
	/**
	 * Takes the place of lineColor for the path, and of all dot colours, in Wrong mode.
	 */
	private static final int COLOR_WRONG = 0xFFF64B4B;
	/** Part of a cell's width, around its centre, that counts as touching the dot. */
	private static final float HIT_FACTOR = 0.7f;

	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();

	/**
	 * The drawn cells in order; at most 9, since each cell can be added only once.
	 */
	private final ArrayList<Cell> pattern = new ArrayList<Cell>(9);
	/**
	 * Mirrors pattern for quick membership tests; resetPattern clears both together.
	 */
	private final boolean[][] selected = new boolean[3][3];
	private OnPatternListener listener;
	private DisplayMode displayMode = DisplayMode.Correct;
	/**
	 * False from a finished pattern until clearPattern or enableInput.
	 */
	private boolean inputEnabled = true;
	/**
	 * True from down until up or cancel; while true, onDraw extends the path to the finger.
	 */
	private boolean inProgress = false;
	/**
	 * Last touch point, where the trailing path segment ends.
	 */
	private float fingerX = -1, fingerY = -1;
	private int lineColor = 0xFF3FA9F5;
	private int margin = 0;
	/** "square" (default), "lock_width" or "lock_height", from the aspect attribute. */
	private String aspect;

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With null attrs, from the one-argument constructor, no aspect is found and it falls back
		// to square.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LockPatternView);
		aspect = a.getString(R.styleable.LockPatternView_aspect);
		a.recycle();
		if (aspect == null) {
			aspect = "square";
		}
		setClickable(true);
		ringPaint.setStyle(Paint.Style.STROKE);
		linePaint.setStyle(Paint.Style.STROKE);
		// Round joins and caps smooth the path where it bends at a dot.
		linePaint.setStrokeJoin(Paint.Join.ROUND);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		this.listener = listener;
	}

	/** Colour of the path and of the selected dots. */
	public void setLineColor(int color) {
		lineColor = color;
		invalidate();
	}

	/** Space in px left free around the grid, inside the padding. */
	public void setMargin(int margin) {
		this.margin = margin;
		invalidate();
	}

	public void setDisplayMode(DisplayMode mode) {
		displayMode = mode;
		invalidate();
	}

	/** Removes the drawn cells and lets the user draw again. */
	public void clearPattern() {
		// onPatternCleared is sent only if something was drawn, as with ACTION_CANCEL.
		boolean hadCells = !pattern.isEmpty();
		resetPattern();
		// This is also how the host leaves the locked state after onPatternDetected.
		inputEnabled = true;
		invalidate();
		if (hadCells && listener != null) {
			listener.onPatternCleared();
		}
	}

	/** Accepts touches again, e.g. after a detected pattern was kept on screen. */
	public void enableInput() {
		// Unlike clearPattern, the finished pattern stays on screen until the next ACTION_DOWN
		// clears it.
		inputEnabled = true;
	}

	private void resetPattern() {
		pattern.clear();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				selected[i][j] = false;
			}
		}
		inProgress = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An UNSPECIFIED side takes the suggested minimum; otherwise the parent's size is the
		// starting value.
		int w = resolveMeasured(widthMeasureSpec, getSuggestedMinimumWidth());
		int h = resolveMeasured(heightMeasureSpec, getSuggestedMinimumHeight());
		// A size the parent fixes is kept (the grid is centred in it); a free one shrinks to fit.
		boolean fixedW = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY;
		boolean fixedH = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY;
		// lock_width keeps the width and shrinks a free height to it; for example, AT_MOST 600x900
		// gives 600x600, while an EXACTLY height of 900 keeps 600x900. lock_height does the same
		// with the sides swapped.
		if ("lock_width".equals(aspect)) {
			h = fixedH ? h : Math.min(w, h);
		} else if ("lock_height".equals(aspect)) {
			w = fixedW ? w : Math.min(w, h);
		} else {
			int side = Math.min(w, h);
			w = fixedW ? w : side;
			h = fixedH ? h : side;
		}
		setMeasuredDimension(w, h);
	}

	private int resolveMeasured(int spec, int desired) {
		return MeasureSpec.getMode(spec) == MeasureSpec.UNSPECIFIED ? desired : MeasureSpec.getSize(spec);
	}

	/** Side of the square grid: the smaller free side of the view, less the margin. */
	private float gridSide() {
		float w = getWidth() - getPaddingLeft() - getPaddingRight() - 2f * margin;
		float h = getHeight() - getPaddingTop() - getPaddingBottom() - 2f * margin;
		// Clamped at 0, so a view smaller than its padding plus margin gets an empty grid instead
		// of a negative size.
		return Math.max(0f, Math.min(w, h));
	}

	private float cellSize() {
		return gridSide() / 3f;
	}

	private float centerX(int column) {
		// free is the space beside the grid, split equally on both sides to centre it. For
		// example, width 600 with no padding, margin 30 and a taller view gives a grid of 540 and
		// free 60, so column 0 is centred at 30 + 180 × 0.5 = 120.
		float free = getWidth() - getPaddingLeft() - getPaddingRight() - gridSide();
		return getPaddingLeft() + free / 2f + cellSize() * (column + 0.5f);
	}

	private float centerY(int row) {
		float free = getHeight() - getPaddingTop() - getPaddingBottom() - gridSide();
		return getPaddingTop() + free / 2f + cellSize() * (row + 0.5f);
	}

	/** The cell whose hit area holds (x, y), or null. */
	private Cell cellAt(float x, float y) {
		// Half the side of each square hit area. For example, a cell of 180 gives 63, so a touch
		// counts within 63 px of a centre on both axes, and the 54 px gap between neighbouring
		// areas selects nothing.
		float hit = cellSize() * HIT_FACTOR / 2f;
		for (int row = 0; row < 3; row++) {
			if (Math.abs(y - centerY(row)) > hit) {
				continue;
			}
			for (int column = 0; column < 3; column++) {
				if (Math.abs(x - centerX(column)) <= hit) {
					return Cell.of(row, column);
				}
			}
		}
		return null;
	}

	/** Adds the cell under (x, y), and a skipped cell on the straight line before it. */
	private Cell detectAndAddHit(float x, float y) {
		Cell cell = cellAt(x, y);
		// A touch outside every hit area, or on a dot already in the pattern, adds nothing.
		if (cell == null || selected[cell.row][cell.column]) {
			return null;
		}
		if (!pattern.isEmpty()) {
			Cell last = pattern.get(pattern.size() - 1);
			int dRow = cell.row - last.row;
			int dColumn = cell.column - last.column;
			// Only steps of 0 or ±2 on both axes have a cell halfway between. From (0,0) to (2,2),
			// (1,1) is added first; from (0,0) to (0,2), (0,1) is added first. A step of (0,0)
			// cannot happen, since that cell is already selected.
			if (dRow % 2 == 0 && dColumn % 2 == 0) {
				Cell middle = Cell.of(last.row + dRow / 2, last.column + dColumn / 2);
				// A middle cell that is already selected is passed over, not added twice.
				if (!selected[middle.row][middle.column]) {
					addCell(middle);
				}
			}
		}
		addCell(cell);
		return cell;
	}

	private void addCell(Cell cell) {
		selected[cell.row][cell.column] = true;
		pattern.add(cell);
		// onPatternStart comes before the first onPatternCellAdded, also when the first cell is
		// reached on a move.
		if (pattern.size() == 1 && listener != null) {
			listener.onPatternStart();
		}
		if (listener != null) {
			listener.onPatternCellAdded(new ArrayList<Cell>(pattern));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false on down means the gesture is not consumed, so its later events do not
		// reach this view.
		if (!inputEnabled || !isEnabled()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new gesture drops the previous pattern and the Wrong colouring without sending
			// onPatternCleared.
			resetPattern();
			displayMode = DisplayMode.Correct;
			inProgress = true;
			fingerX = event.getX();
			fingerY = event.getY();
			detectAndAddHit(fingerX, fingerY);
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			// Points batched between MOVE events are checked too, so a fast swipe cannot skip over
			// a dot.
			for (int i = 0; i < event.getHistorySize(); i++) {
				detectAndAddHit(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			fingerX = event.getX();
			fingerY = event.getY();
			detectAndAddHit(fingerX, fingerY);
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			inProgress = false;
			// A touch that lifts without hitting any dot reports nothing and leaves input enabled.
			if (!pattern.isEmpty()) {
				// The result stays on screen until the host clears it or enables input again.
				inputEnabled = false;
				if (listener != null) {
					listener.onPatternDetected(new ArrayList<Cell>(pattern));
				}
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_CANCEL:
			// Cancel discards the pattern but leaves input enabled, so the user can draw again at
			// once.
			boolean hadCells = !pattern.isEmpty();
			resetPattern();
			invalidate();
			if (hadCells && listener != null) {
				listener.onPatternCleared();
			}
			return true;
		default:
			return false;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The ring radius is 30% of a cell and the dot radius 30% of that: a cell of 180 gives a
		// ring of 54 and a dot of 16.2, the line is as wide as the dot radius, and a selected dot
		// is drawn at 24.3.
		float ring = cellSize() * 0.3f;
		float dot = ring * 0.3f;
		boolean wrong = displayMode == DisplayMode.Wrong;
		int activeColor = wrong ? COLOR_WRONG : lineColor;

		// The path is drawn before the dots, so the rings and dots are painted over the line.
		if (!pattern.isEmpty()) {
			linePaint.setColor(activeColor);
			linePaint.setStrokeWidth(dot);
			// rewind empties the path but keeps its storage, since the path is rebuilt on every
			// frame.
			path.rewind();
			for (int i = 0; i < pattern.size(); i++) {
				Cell c = pattern.get(i);
				if (i == 0) {
					path.moveTo(centerX(c.column), centerY(c.row));
				} else {
					path.lineTo(centerX(c.column), centerY(c.row));
				}
			}
			if (inProgress) {
				path.lineTo(fingerX, fingerY);
			}
			canvas.drawPath(path, linePaint);
		}

		// The ring stroke is a third of the dot radius, but never below 2 px.
		ringPaint.setStrokeWidth(Math.max(2f, dot / 3f));
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				boolean on = selected[row][column];
				// Selected dots take the path colour; in Wrong mode every dot takes the error
				// colour.
				int color = on ? activeColor : (wrong ? COLOR_WRONG : COLOR_NORMAL);
				ringPaint.setColor(color);
				dotPaint.setColor(color);
				float cx = centerX(column);
				float cy = centerY(row);
				canvas.drawCircle(cx, cy, ring, ringPaint);
				canvas.drawCircle(cx, cy, on ? dot * 1.5f : dot, dotPaint);
			}
		}
	}
}
