package com.zalralix.framework.interfaces;

// Stand-in for the host platform's tree node: its id, rank and code under its parent.
// Not the host's code.

public interface IAbstractNode
{
	Long GetNodeId();

	Integer GetNodeRank();

	void SetNodeRank(Integer rank);

	String GetNodeCode();

	void SetNodeCode(String code);

	void SetParent(IAbstractNode parent);
}
