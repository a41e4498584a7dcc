/*
 * Holds a triangle navigation mesh read from a binary resource and answers two queries: which
 * triangle holds a point, and which chain of adjacent triangles links two points. loadFromResource
 * reads the header, version, vertices, edges, triangles and child meshes in that fixed order, and
 * it computes triangle centers as the triangles are read. findPath snaps each end point to its
 * containing triangle, or else to the one with the nearest center. It then runs a breadth-first
 * search in which edges name the triangles on each side, and the visited and parent marks are
 * stored on the triangles themselves. The scratch arrays and stacks are static, so every NavMesh
 * shares them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;
import java.util.Vector;

/**
 * Navigation mesh of triangles loaded from a resource, with a breadth-first
 * path search over adjacent triangles.
 */
public final class NavMesh
{
    /**
     * Three ints per vertex, of which only slots 1 and 2, the x and y used by every query, are
     * read back in this class.
     */
    public int[] vertices;
    public NavTriangle[] triangles;
    /**
     * Each edge keeps only the indices of the triangles on its two sides, with -1 meaning none.
     */
    private NavEdge[] edges;
    public int version;
    public java.util.Vector children = new java.util.Vector();

    // reusable buffers for triangle vertices and edge normals in the containment test
    private static int[] triCoords;
    private static int[] triNorms;

    /**
     * findPath reuses this to collect the result, target first, and then reverses it.
     */
    private static java.util.Stack path2 = new Stack();

    
    private static java.util.Stack tempVector = new Stack();
    
    private static java.util.Stack tempStack = new Stack();
    
    /**
     * Breadth-first queue: findPath appends to it while scanning it by index, so nothing is ever
     * popped.
     */
    private static java.util.Stack frontier = new Stack();

    private static java.util.Vector neighbors = new java.util.Vector();

    /**
     * Every constructor reallocates these static buffers, including the constructors of child
     * meshes, and all instances share them.
     */
    public NavMesh() {
        // allocate reusable arrays
        triCoords = new int[6];
        triNorms = new int[6];
    }

    /**
     * Load mesh from a resource path
     */
    public final void loadFromResource(String resourcePath) {
        InputStream fis = getClass().getResourceAsStream(resourcePath);
        // A missing resource leaves the mesh empty, so later queries return null.
        if (fis == null) return;
        try {
            DataInputStream din;

            // Each reader consumes the stream in sequence, so this order must match the file
            // layout.
            ResourceHeader.skipHeader(din = new DataInputStream(fis));

            this.version = din.readInt();

            readVertices(din);

            readEdges(din);

            // Triangles must be read after vertices because their centers are computed from the
            // vertex array.
            readTriangles(din);

            readChildren(din);

        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                fis.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    private void readVertices(DataInputStream din) throws IOException {
        short vcount;
        // A zero count leaves the array null.
        if ((vcount = din.readShort()) == 0) return;
        vertices = new int[vcount*3];

        for (int i = 0; i < vcount; ++i) {
            vertices[i*3 + 0] = din.readInt();
            vertices[i*3 + 1] = din.readShort();
            vertices[i*3 + 2] = din.readShort();
        }
    }

    private void readEdges(DataInputStream din) throws IOException {
        short ecount;
        if ((ecount = din.readShort()) == 0) return;
        edges = new NavEdge[ecount];

        for (int i = 0; i < ecount; ++i) {
            edges[i] = new NavEdge();

            // skip edge data that is not kept
            din.readInt();
            din.readShort();
            din.readShort();

            // These values are used both as indices into triangles and as values compared with
            // triangle ids, so the search relies on each triangle's id equalling its position in
            // the array.
            edges[i].triangleA = din.readShort();
            edges[i].triangleB = din.readShort();

        }
    }

    private void readChildren(DataInputStream din) throws IOException {
        int ccount = din.readInt();

        for (int i = 0; i < ccount; ++i) {
            NavMesh ch = new NavMesh();
            
            // loadFromResource overwrites this with the child file's own version, so this value
            // survives only when the child resource is missing.
            ch.version = din.readInt();
            ch.loadFromResource(din.readUTF());

            children.addElement(ch);
        }
    }

    private void readTriangles(DataInputStream din) throws IOException {
        short tcount;
        if ((tcount = din.readShort()) == 0) return;
        triangles = new NavTriangle[tcount];

        for (int i = 0; i < tcount; ++i) {
            triangles[i] = new NavTriangle();

            triangles[i].id = din.readInt();
            triangles[i].edgeA = din.readShort();
            triangles[i].edgeB = din.readShort();
            triangles[i].edgeC = din.readShort();
            triangles[i].vertexA = din.readShort();
            triangles[i].vertexB = din.readShort();
            triangles[i].vertexC = din.readShort();

            triangles[i].flags = din.readShort();

            NavTriangle tri = triangles[i];

            // compute center with integer arithmetic
            tri.centerX = (vertices[tri.vertexA*3 + 1] + vertices[tri.vertexB*3 + 1] + vertices[tri.vertexC*3 + 1]) / 3;
            // Integer division truncates, so vertex y values 1, 2 and 4 give a center y of 2.
            tri.centerY = (vertices[tri.vertexA*3 + 2] + vertices[tri.vertexB*3 + 2] + vertices[tri.vertexC*3 + 2]) / 3;
            tri.centerZ = 0;
        }
    }

    /**
     * Return triangle containing point (x,y) in XY plane
     */
    public final NavTriangle findContainingTriangle(float x, float y) {
        // Use integer coordinates for the edge tests
        int px = (int) x;
        int py = (int) y;

        if (triangles == null) return null;

        for (int ti = 0; ti < triangles.length; ++ti) {
            NavTriangle t = triangles[ti];
            // triangle vertices (ax,ay),(bx,by),(cx,cy)
            triCoords[0] = vertices[t.vertexA*3 + 1]; triCoords[1] = vertices[t.vertexA*3 + 2];
            triCoords[2] = vertices[t.vertexB*3 + 1]; triCoords[3] = vertices[t.vertexB*3 + 2];
            triCoords[4] = vertices[t.vertexC*3 + 1]; triCoords[5] = vertices[t.vertexC*3 + 2];

            // edge normals (perpendicular to each edge)
            triNorms[0] = -(triCoords[3] - triCoords[1]); triNorms[1] = triCoords[2] - triCoords[0];
            triNorms[2] = -(triCoords[5] - triCoords[3]); triNorms[3] = triCoords[4] - triCoords[2];
            triNorms[4] = -(triCoords[1] - triCoords[5]); triNorms[5] = triCoords[0] - triCoords[4];

            // With vertices A(0,0), B(0,10), C(10,0) and point (2,2), the three dot products are
            // -20, -60 and -20, none of them positive, so the point is inside. Listing the same
            // vertices in the opposite order flips every normal and rejects the point, so vertex
            // order in the file decides which side counts as inside.
            boolean inside = true;

            for (int ei = 0; ei < 3; ++ei) {
                int vx = triCoords[ei*2 + 0];
                int vy = triCoords[ei*2 + 1];
                int nx = triNorms[ei*2 + 0];
                int ny = triNorms[ei*2 + 1];

                // dot( (p - v), n )
                int dx = px - vx;
                int dy = py - vy;
                int dot = dx * nx+ dy * ny;

                // A dot of zero, meaning the point lies on an edge line, still counts as inside,
                // so a point on a shared edge goes to whichever triangle comes first in the array.
                if (dot > 0) {
                    inside = false;
                    break;
                }
            }

            if (inside) return t;
        }

        return null;
    }

    /**
     * Return the triangle whose center is closest to (x,y)
     */
    public final NavTriangle findNearestTriangle(float x, float y) {
        if (triangles == null) return null;
        int px = (int) x;
        int py = (int) y;

        NavTriangle best = null;

        // -1 marks that no distance has been taken yet, so the first triangle always becomes the
        // initial best.
        int bestDist = -1;
        for (int i = 0; i < triangles.length; ++i) {
            NavTriangle t = triangles[i];

            int dx = MathUtil.abs(t.centerX - px);
            int dy = MathUtil.abs(t.centerY - py);
            // Squared distance is enough for comparing, so no square root is taken, and on a tie
            // the earlier triangle wins.
            int dist = dx * dx + dy * dy;

            if (bestDist == - 1) {
                bestDist = dist;
                best = t;
            }
            else if (dist < bestDist) {
                bestDist = dist;
                best = t;
            }
        }

        return best;
    }

    /**
     * Return the not yet visited triangle on the other side of the edge, marking it visited.
     */
    private NavTriangle findUnvisitedNeighbor(NavEdge edge, NavTriangle current)
    {
        if ((edge.triangleA != -1) && (edge.triangleA != current.id))
        {
            NavTriangle ta = triangles[edge.triangleA];
            // Marking the neighbor when it is found means each triangle enters the queue at most
            // once, even if two edges reach it.
            if (!ta.visited) { ta.visited = true; return ta; }
        }
        if (edge.triangleB != -1 && edge.triangleB != current.id)
        {
            NavTriangle tb = triangles[edge.triangleB];
            if (!tb.visited) { tb.visited = true; return tb; }
        }

        return null;
    }

    /**
     * Breadth-first search over adjacent triangles from the start point's triangle
     * to the end point's triangle. Fills the given vector with the triangle path.
     */
    public final Vector findPath(Vector prealloc_path, float startX, float startY, float endX, float endY)
    {
        // SNAP TO NEAREST
        NavTriangle start = findContainingTriangle(startX, startY);
        // A point outside every triangle snaps to the triangle whose center is nearest.
        if (start == null) start = findNearestTriangle(startX, startY);
        NavTriangle finaltarget = findContainingTriangle(endX, endY);
        if (finaltarget == null) finaltarget = findNearestTriangle(endX, endY);

        if (start == null || finaltarget == null) return null;

        // A null result vector gives null, the same as an unresolved end point.
        if (prealloc_path == null) return prealloc_path;

        // already here..
        if (start.id == finaltarget.id)
        {
            // The vector may hold an earlier path; the start triangle alone is this one.
            prealloc_path.removeAllElements();
            prealloc_path.addElement(start);
            return prealloc_path;
        }
        // These are shared statics, so their contents hold only until the next search on any
        // NavMesh.
        Stack path = NavMesh.path2;
        Vector neighbors = NavMesh.neighbors;
        Stack stk = NavMesh.frontier;
            
        stk.removeAllElements();
        path.removeAllElements();

        // clear visited
        for (int i = 0; i < triangles.length; ++i) { triangles[i].visited = false; triangles[i].parent = -1; }

        start.visited = true; 
        stk.push(start);

        // stk.size() is read again on each pass as neighbors are appended, so the index walks the
        // queue in breadth-first order and the first path found has the fewest triangles.
        for (int i = 0; i < stk.size(); ++i)
        {
            NavTriangle cur = (NavTriangle) stk.elementAt(i);

            neighbors.removeAllElements();

            NavEdge edgeA = edges[cur.edgeA];
            NavEdge edgeB = edges[cur.edgeB];
            NavEdge edgeC = edges[cur.edgeC];

            NavTriangle neighbor;

            if ((neighbor = findUnvisitedNeighbor(edgeA, cur)) != null) neighbors.addElement(neighbor);
            if ((neighbor = findUnvisitedNeighbor(edgeB, cur)) != null) neighbors.addElement(neighbor);
            if ((neighbor = findUnvisitedNeighbor(edgeC, cur)) != null) neighbors.addElement(neighbor);

            if (neighbors != null)
            {
                int nn;
                for (int n = 0, nl = neighbors.size(); n < nl; ++n) 
                {
                    NavTriangle nei = (NavTriangle) neighbors.elementAt(n);

                    // Setting the parent before the target check lets the walk back include this
                    // step.
                    nei.parent = cur.id;

                    if (nei.id == finaltarget.id)
                    {
                        stk.push(nei);
                        NavTriangle pathIter = nei;
                        
                        // walk the parent chain back to the start
                        while (pathIter.id != -1) {
                            path.push(pathIter);

                            if (pathIter.parent == -1) break;
                            pathIter = triangles[pathIter.parent];
                        }

                        // nl is reused for the path length, and setting n to it below also ends
                        // the neighbor loop.
                        nl = path.size();
                        nn = nl-1;

                        // reverse so the path runs from start to target
                        for (int pi = 0; pi < nl; ++pi)
                        {
                            // Swaps from both ends inward, so [T, B, A, S] becomes [S, A, B, T].
                            if (pi == nn) break;
                            NavTriangle tnz = (NavTriangle) path.elementAt(pi);
                            path.setElementAt(path.elementAt(nn), pi);
                            path.setElementAt(tnz, nn);
                            --nn;

                            if (nn <= pi) break;
                        }

                        // Setting both counters past their bounds ends both loops after the
                        // continue.
                        i = stk.size();
                        n = nl;
                        continue;
                    }

                    stk.push(nei);
                }
            }        
        }

        // When the target is unreachable, path stays empty, so the caller gets an empty vector
        // rather than null.
        prealloc_path.removeAllElements();

        for (int pi = 0; pi < path.size(); ++pi)
        {
            prealloc_path.addElement(path.elementAt(pi));
        }
        
        return prealloc_path;
    }

    /**
     * Release memory
     */
    public final void release() {
        // triNorms and triCoords are static, so clearing them here removes the containment-test
        // buffers for every mesh until another NavMesh is constructed.
        vertices = null;
        if (triangles != null) { triangles = null; }
        if (edges != null) { edges = null; }
        triNorms = null;
        triCoords = null;
        path2.removeAllElements();

        tempVector.removeAllElements();

        tempStack.removeAllElements();

        frontier.removeAllElements();

        // Children are released recursively before the list itself is dropped.
        for (int i = 0; i < children.size(); ++i) ((NavMesh) children.elementAt(i)).release();
        children.removeAllElements();
        children = null;
    }
}
