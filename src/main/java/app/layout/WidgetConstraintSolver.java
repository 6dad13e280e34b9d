package app.layout;

import app.constraint.ConstraintAnchor;
import widgets.ConstraintWidget;
import widgets.ConstraintWidget.DimensionBehavior;
import app.constraint.Guideline;
import app.layout.WidgetAnchor.LayoutRule;

public class WidgetConstraintSolver extends WidgetBase {
    WidgetGuide pendingRule = null;
    public WidgetAnchor mainAnchor = new WidgetAnchor(this);

    public WidgetConstraintSolver(ConstraintWidget widget) {
        super(widget);
        startAnchor.type = LayoutRule.START;
        endAnchor.type = LayoutRule.END;
        mainAnchor.type = LayoutRule.CENTER;
        priority = 1;
    }

    @Override
    public void update(LayoutPass pass) {
        int t;
        switch (phase) {
            case HORIZONTAL:
                resolveHorizontal(pass);
                break;
            case VERTICAL:
                resolveVertical(pass);
                break;
            case CENTER:
                resolveCenter(pass, widget.leftAnchor, widget.rightAnchor, 1);
                return;
        }


        // Match-constraint size taken from the parent or from the other axis
        if (dimension.ready && !dimension.resolved && behavior == DimensionBehavior.MATCH_CONSTRAINT) {
            ConstraintWidget parent;
            switch (widget.dimensionMode) {
                case 2:
                    parent = widget.getParent();
                    if (parent != null) {
                        WidgetAnchor dimension = parent.verticalSolver.dimension;
                        if (dimension.resolved) {
                            t = (int) ((dimension.position * widget.verticalBias) + 0.5f);
                            this.dimension.resolve(t);
                        }
                    }
                    break;
                case 3:
                    if (widget.horizontalSolver.dimension.resolved) {
                        int orientation = widget.getChainStyle();
                        switch (orientation) {
                            case -1:
                                t = (int) ((widget.horizontalSolver.dimension.position / widget.getRatio()) + 0.5f);
                                break;
                            case 0:
                                t = (int) ((widget.horizontalSolver.dimension.position * widget.getRatio()) + 0.5f);
                                break;
                            case 1:
                                t = (int) ((widget.horizontalSolver.dimension.position / widget.getRatio()) + 0.5f);
                                break;
                            default:
                                t = 0;
                                break;
                        }
                        this.dimension.resolve(t);
                    }
                    break;
            }
        }
        if (startAnchor.ready && endAnchor.ready) {
            if (startAnchor.resolved && endAnchor.resolved && dimension.resolved) {
                return;
            }
            if (!dimension.resolved && behavior == DimensionBehavior.MATCH_CONSTRAINT && widget.matchMode == 0 && !widget.isDirect()) {

                WidgetAnchor start = startAnchor.targets.get(0);
                WidgetAnchor end = endAnchor.targets.get(0);
                int startPosition = start.position + startAnchor.margin;
                int endPosition = end.position + endAnchor.margin;
                startAnchor.resolve(startPosition);
                endAnchor.resolve(endPosition);
                dimension.resolve(endPosition - startPosition);

                return;
            }
            if (!dimension.resolved && behavior == DimensionBehavior.MATCH_CONSTRAINT && chainMode == 1 && startAnchor.targets.size() > 0 && endAnchor.targets.size() > 0) {
                WidgetAnchor start = startAnchor.targets.get(0);
                WidgetAnchor end = endAnchor.targets.get(0);
                int startPosition = start.position + startAnchor.margin;
                int endPosition = end.position + endAnchor.margin;
                int availableSpace = endPosition - startPosition;
                if (availableSpace < dimension.max)
                    dimension.resolve(availableSpace);
                else
                    dimension.resolve(dimension.max);
            }
            if (dimension.resolved)
                if (startAnchor.targets.size() > 0 && endAnchor.targets.size() > 0) {
                    WidgetAnchor start = startAnchor.targets.get(0);
                    WidgetAnchor end = endAnchor.targets.get(0);
                    int startPosition = start.position + startAnchor.margin;
                    int endPosition = end.position + endAnchor.margin;
                    float biasPercent = widget.getHorizontalBias();
                    if (start == end) {
                        startPosition = start.position;
                        endPosition = end.position;
                        biasPercent = 0.5f;
                    }
                    int remaining = endPosition - startPosition - dimension.position;
                    startAnchor.resolve((int) (startPosition + 0.5f + (remaining * biasPercent)));
                    endAnchor.resolve(startAnchor.position + dimension.position);
                }
        }
    }

    @Override
    void resolveDimension() {
        int v;
        if (widget.hasFixedWidth) {
            dimension.resolve(widget.getLength());
        }
        if (!dimension.resolved) {
            behavior = widget.getDimensionBehavior();
            if (widget.isBounded()) {
                pendingRule = new BoundedWidgetGuide(this);
            }

            if (behavior != DimensionBehavior.MATCH_CONSTRAINT) {
                if (behavior == DimensionBehavior.WRAP_CONTENT) {
                    ConstraintWidget parent = widget.getParent();
                    if (parent != null && parent.getDimensionBehavior() == DimensionBehavior.FIXED) {
                        v = parent.getLength() - widget.leftAnchor.getMargin() - widget.rightAnchor.getMargin();
                        attach(startAnchor, parent.verticalSolver.startAnchor, widget.leftAnchor.getMargin());
                        attach(endAnchor, parent.verticalSolver.endAnchor, -widget.rightAnchor.getMargin());
                        dimension.resolve(v);
                        return;
                    }
                }
                if (behavior == DimensionBehavior.FIXED) {
                    dimension.resolve(widget.getLength());
                }
            }

        } else {
            if (behavior == DimensionBehavior.WRAP_CONTENT) {
                ConstraintWidget parent = widget.getParent();
                if (parent != null && parent.getDimensionBehavior() == DimensionBehavior.FIXED) {
                    attach(startAnchor, parent.verticalSolver.startAnchor, widget.leftAnchor.getMargin());
                    attach(endAnchor, parent.verticalSolver.endAnchor, -widget.rightAnchor.getMargin());
                    return;
                }
            }
        }

        if (dimension.resolved) {
            if (widget.hasFixedWidth) {

                ConstraintAnchor[] anchors = widget.anchors;
                ConstraintAnchor l = anchors[2];
                ConstraintAnchor r = anchors[3];


                if (l.target != null && r.target != null) {


                    if (widget.isDirect()) {
                        startAnchor.margin = anchors[2].getMargin();
                        endAnchor.margin = -anchors[3].getMargin();
                    } else {
                        WidgetAnchor begin = findAnchor(anchors[2]);
                        WidgetAnchor end = findAnchor(anchors[3]);
                        if (begin != null) {
                            attach(startAnchor, begin, anchors[2].getMargin());
                        }
                        if (end != null) {
                            attach(endAnchor, end, -anchors[3].getMargin());
                        }
                        startAnchor.flagged = true;
                        endAnchor.flagged = true;
                    }

                    if (!widget.isBounded()) {
                        return;
                    }
                    attach(mainAnchor, startAnchor, widget.getMargin());


                } else if (l.target != null) {
                    WidgetAnchor from = findAnchor(l);
                    if (from == null) {
                        return;
                    }
                    attach(startAnchor, from, anchors[2].getMargin());
                    attach(endAnchor, startAnchor, dimension.position);
                    if (!widget.isBounded()) {
                        return;
                    }
                    attach(mainAnchor, startAnchor, widget.getMargin());

                } else if (r.target != null) {
                    WidgetAnchor start = findAnchor(r);

                    if (start != null) {
                        attach(endAnchor, start, -anchors[3].getMargin());
                        attach(startAnchor, endAnchor, -dimension.position);
                    }

                    if (!widget.isBounded()) {
                        return;
                    }
                    attach(mainAnchor, startAnchor, widget.getMargin());


                } else if (anchors[4].target != null) {
                    WidgetAnchor from = findAnchor(anchors[4]);
                    if (from == null) {
                        return;
                    }
                    attach(mainAnchor, from, 0);
                    attach(startAnchor, mainAnchor, -widget.getMargin());
                    attach(endAnchor, startAnchor, dimension.position);

                } else if (widget instanceof Guideline || widget.getParent() == null || widget.getAnchor(ConstraintAnchor.Type.BASELINE).target != null) {
                    return;
                } else {
                    WidgetAnchor start = widget.getParent().verticalSolver.startAnchor;
                    attach(startAnchor, start, widget.getOffset());
                    attach(endAnchor, startAnchor, dimension.position);
                    if (!widget.isBounded()) {
                        return;
                    }
                    attach(mainAnchor, startAnchor, widget.getMargin());

                }
                return;
            }
        }
        if (dimension.resolved || behavior != DimensionBehavior.MATCH_CONSTRAINT) {
            dimension.dependOn(this);
        } else {
            switch (widget.dimensionMode) {
                case 2:
                    ConstraintWidget p = widget.getParent();
                    if (p != null) {
                        WidgetAnchor v_parent = p.verticalSolver.dimension;

                        dimension.targets.add(v_parent);
                        v_parent.dependents.add(dimension);
                        dimension.flagged = true;
                        dimension.dependents.add(startAnchor);
                        dimension.dependents.add(endAnchor);
                    }

                    break;
                case 3:
                    if (widget.isDirect()) {
                        break;
                    }
                    int causedBy = widget.matchMode;
                    if (causedBy != 3) {

                        WidgetAnchor v_parent = widget.horizontalSolver.dimension;
                        dimension.targets.add(v_parent);
                        v_parent.dependents.add(dimension);
                        dimension.flagged = true;
                        dimension.dependents.add(startAnchor);
                        dimension.dependents.add(endAnchor);
                    }
                    break;
            }
        }


        ConstraintAnchor[] anchors = widget.anchors;
        ConstraintAnchor startSide = anchors[2];
        ConstraintAnchor endSide = anchors[3];
        if (startSide.target != null && endSide.target != null) {
            if (widget.isDirect()) {
                startAnchor.margin = anchors[2].getMargin();
                endAnchor.margin = -anchors[3].getMargin();
            } else {
                WidgetAnchor from = findAnchor(anchors[2]);
                WidgetAnchor to = findAnchor(anchors[3]);
                from.dependOn(this);
                to.dependOn(this);
                phase = SolverPhase.CENTER;
            }
            if (widget.isBounded()) {
                connect(mainAnchor, startAnchor, 1, pendingRule);
            }
        } else if (startSide.target != null) {
            WidgetAnchor from = findAnchor(startSide);
            if (from != null) {
                attach(startAnchor, from, anchors[2].getMargin());
                connect(endAnchor, startAnchor, 1, dimension);
                if (widget.isBounded()) {
                    connect(mainAnchor, startAnchor, 1, pendingRule);
                }
                if (behavior == DimensionBehavior.MATCH_CONSTRAINT) {
                    if (widget.getRatio() > 0.0f && widget.horizontalSolver.behavior == DimensionBehavior.MATCH_CONSTRAINT) {
                        widget.horizontalSolver.dimension.dependents.add(dimension);
                        dimension.targets.add(widget.horizontalSolver.dimension);
                        dimension.owner = this;
                    }
                }
            }
        } else if (endSide.target != null) {
            WidgetAnchor to = findAnchor(endSide);
            if (to != null) {
                attach(endAnchor, to, -anchors[3].getMargin());
                connect(startAnchor, endAnchor, -1, dimension);
                if (widget.isBounded()) {
                    connect(mainAnchor, startAnchor, 1, pendingRule);
                }
            }
        } else if (anchors[4].target != null) {
            WidgetAnchor from = findAnchor(anchors[4]);
            if (from != null) {
                attach(mainAnchor, from, 0);
                connect(startAnchor, mainAnchor, -1, pendingRule);
                connect(endAnchor, startAnchor, 1, dimension);
            }
        } else if (!(widget instanceof Guideline) && widget.getParent() != null) {
            WidgetAnchor start = widget.getParent().verticalSolver.startAnchor;
            attach(startAnchor, start, widget.getOffset());
            connect(endAnchor, startAnchor, 1, dimension);
            if (widget.isBounded()) {
                connect(mainAnchor, startAnchor, 1, pendingRule);
            }
            if (behavior == DimensionBehavior.MATCH_CONSTRAINT && widget.getRatio() > 0.0f && widget.horizontalSolver.behavior == DimensionBehavior.MATCH_CONSTRAINT) {
                widget.horizontalSolver.dimension.dependents.add(dimension);
                dimension.targets.add(widget.horizontalSolver.dimension);
                dimension.owner = this;
            }
        }
        // A dimension without targets can be resolved right away
        if (dimension.targets.size() == 0) {
            dimension.ready = true;
        }
    }

    @Override
    public void applyPosition() {
        if (startAnchor.resolved) {
            widget.setHorizontalPosition(startAnchor.position);
        }
    }

    @Override
    void reset() {
        pendingResolution = null;
        startAnchor.reset();
        endAnchor.reset();
        mainAnchor.reset();
        dimension.reset();
        dirty = false;
    }

    @Override
    boolean isDependent() {
        if (behavior == DimensionBehavior.MATCH_CONSTRAINT) {
            return widget.dimensionMode == 0;
        }
        return true;
    }

    void resetState() {
        dirty = false;
        startAnchor.reset();
        startAnchor.resolved = false;
        endAnchor.reset();
        endAnchor.resolved = false;
        mainAnchor.reset();
        mainAnchor.resolved = false;
        dimension.resolved = false;
    }

    @Override
    public String toString() {
        String out = apkmanager.stringen.v1.StringResolver.resolve("").intern();
        out += widget.getDebugName();
        return out;
    }
}
