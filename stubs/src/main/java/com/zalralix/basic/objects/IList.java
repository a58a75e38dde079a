package com.zalralix.basic.objects;

// Stand-in for the host platform's bean-view list type: a list handed to a bean property. Not the
// host's code.

public interface IList extends COM.FutureTense.Interfaces.IList
{
}
