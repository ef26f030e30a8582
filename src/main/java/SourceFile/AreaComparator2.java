/*
 * Orders PointCluster objects by width times height, ascending, so after sorting the largest-area
 * cluster is last.
 */
package SourceFile;

import java.util.Comparator;

class AreaComparator2 implements Comparator{
	
	public int compareArea(PointCluster A, PointCluster B){
		int a=A.getHeight()*A.getWidth();
		int b=B.getHeight()*B.getWidth();
		return a-b;
	}
	
	@Override
	public int compare(Object A, Object B){
		return compareArea((PointCluster)A, (PointCluster)B);
	}
}
