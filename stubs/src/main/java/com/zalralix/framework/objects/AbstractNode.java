package com.zalralix.framework.objects;

// Stand-in for the host platform's base of tree nodes (the site plan's among them).
// Not the host's code.

import com.zalralix.framework.interfaces.IAbstractNode;

public abstract class AbstractNode implements IAbstractNode
{
}
