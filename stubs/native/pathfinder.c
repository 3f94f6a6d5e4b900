/*
 * Stand-in for the native "pathfinder" library of the indoor-map library (libpathfinder.so), which
 * is not available. It implements the JNI methods RawPathCalculator declares: the graph of cells
 * and connections is read from the library's own database (through the Database class that has it
 * open, so the file path given to openDb is not used), limited to the cells of the given regions
 * (the list RawPathCalculator passes always holds 0, the region of cells open to everyone),
 * and calculatePath runs Dijkstra's algorithm over the connection costs from the start cell to the
 * nearest of the end cells, leaving out closed cells and cells of avoided portal types (except the
 * start and end cells themselves).
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

typedef struct { jlong id; jint x, y; jlong map; jint portal; jlong region; } Cell;
typedef struct { int from, to; double cost; } Edge;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int map_count;
static Cell *cells;
static int cell_count;
static Edge *edges;
static int edge_count;
static int *first_edge; /* CSR: edges of cell i are first_edge[i] .. first_edge[i + 1] - 1 */

static int cmp_cell(const void *a, const void *b) {
    jlong x = ((const Cell *) a)->id, y = ((const Cell *) b)->id;
    return x < y ? -1 : x > y;
}

static int cmp_edge(const void *a, const void *b) {
    return ((const Edge *) a)->from - ((const Edge *) b)->from;
}

static int find_cell(jlong id) {
    int lo = 0, hi = cell_count - 1;
    while (lo <= hi) {
        int mid = (lo + hi) / 2;
        if (cells[mid].id == id) return mid;
        if (cells[mid].id < id) lo = mid + 1; else hi = mid - 1;
    }
    return -1;
}

/* Runs sql on Database.database and calls row(env, cursor, getters, ctx) for each row. */
typedef struct { jmethodID getLong, getInt, getDouble; } Getters;
typedef void (*RowFn)(JNIEnv *, jobject, const Getters *, void *);

static int query(JNIEnv *env, const char *sql, RowFn row, void *ctx) {
    jclass dbClass = (*env)->FindClass(env, "com/weltazo/wflibrary/database/Database");
    if (dbClass == NULL) return -1;
    jfieldID dbField = (*env)->GetStaticFieldID(env, dbClass, "database",
            "Lcom/weltazo/wflibrary/database/ExtendedSQLiteDatabase;");
    if (dbField == NULL) return -1;
    jobject db = (*env)->GetStaticObjectField(env, dbClass, dbField);
    if (db == NULL) return -1;
    jclass sqlClass = (*env)->GetObjectClass(env, db);
    jmethodID rawQuery = (*env)->GetMethodID(env, sqlClass, "rawQuery",
            "(Ljava/lang/String;[Ljava/lang/String;)Lcom/weltazo/wflibrary/database/ExtendedCursor;");
    if (rawQuery == NULL) return -1;
    jobject cursor = (*env)->CallObjectMethod(env, db, rawQuery, (*env)->NewStringUTF(env, sql), NULL);
    if ((*env)->ExceptionCheck(env) || cursor == NULL) return -1;
    jclass cursorClass = (*env)->GetObjectClass(env, cursor);
    jmethodID moveToNext = (*env)->GetMethodID(env, cursorClass, "moveToNext", "()Z");
    jmethodID close = (*env)->GetMethodID(env, cursorClass, "close", "()V");
    Getters g;
    g.getLong = (*env)->GetMethodID(env, cursorClass, "getLong", "(I)J");
    g.getInt = (*env)->GetMethodID(env, cursorClass, "getInt", "(I)I");
    g.getDouble = (*env)->GetMethodID(env, cursorClass, "getDouble", "(I)D");
    while ((*env)->CallBooleanMethod(env, cursor, moveToNext) && !(*env)->ExceptionCheck(env)) {
        row(env, cursor, &g, ctx);
        if ((*env)->ExceptionCheck(env)) break;
    }
    int failed = (*env)->ExceptionCheck(env);
    if (failed) (*env)->ExceptionClear(env);
    (*env)->CallVoidMethod(env, cursor, close);
    (*env)->DeleteLocalRef(env, cursor);
    return failed ? -1 : 0;
}

typedef struct { void *items; int count, capacity; size_t size; } List;

static void *list_add(List *list) {
    if (list->count == list->capacity) {
        list->capacity = list->capacity ? list->capacity * 2 : 64;
        list->items = realloc(list->items, list->capacity * list->size);
    }
    return (char *) list->items + (size_t) list->count++ * list->size;
}

static void map_row(JNIEnv *env, jobject c, const Getters *g, void *ctx) {
    (void) env; (void) c; (void) g;
    ++*(int *) ctx;
}

typedef struct { List list; const jint *regions; int region_count; } CellCtx;

static void cell_row(JNIEnv *env, jobject c, const Getters *g, void *ctx) {
    CellCtx *cc = ctx;
    jlong region = (*env)->CallLongMethod(env, c, g->getLong, 5);
    int allowed = cc->regions == NULL;
    for (int i = 0; !allowed && i < cc->region_count; i++) allowed = cc->regions[i] == region;
    if (!allowed) return;
    Cell *cell = list_add(&cc->list);
    cell->id = (*env)->CallLongMethod(env, c, g->getLong, 0);
    cell->x = (*env)->CallIntMethod(env, c, g->getInt, 1);
    cell->y = (*env)->CallIntMethod(env, c, g->getInt, 2);
    cell->map = (*env)->CallLongMethod(env, c, g->getLong, 3);
    cell->portal = (*env)->CallIntMethod(env, c, g->getInt, 4);
    cell->region = region;
}

static void set_cells(Cell *list, int count) {
    free(cells);
    cells = list;
    cell_count = count;
    qsort(cells, cell_count, sizeof(Cell), cmp_cell);
    free(edges);
    edges = NULL;
    edge_count = 0;
    free(first_edge);
    first_edge = calloc(cell_count + 1, sizeof(int));
}

/* Keeps the connections between loaded cells and indexes them by their start cell. */
static void add_edge(List *list, jlong from, jlong to, double cost) {
    int a = find_cell(from), b = find_cell(to);
    if (a < 0 || b < 0) return;
    Edge *e = list_add(list);
    e->from = a;
    e->to = b;
    e->cost = cost < 0 ? 0 : cost;
}

static void set_edges(List *list) {
    free(edges);
    edges = list->items;
    edge_count = list->count;
    qsort(edges, edge_count, sizeof(Edge), cmp_edge);
    free(first_edge);
    first_edge = calloc(cell_count + 1, sizeof(int));
    for (int i = 0; i < edge_count; i++) first_edge[edges[i].from + 1]++;
    for (int i = 0; i < cell_count; i++) first_edge[i + 1] += first_edge[i];
}

static void connection_row(JNIEnv *env, jobject c, const Getters *g, void *ctx) {
    add_edge(ctx, (*env)->CallLongMethod(env, c, g->getLong, 0),
            (*env)->CallLongMethod(env, c, g->getLong, 1),
            (*env)->CallDoubleMethod(env, c, g->getDouble, 2));
}

#define JNI(name) JNICALL Java_com_weltazo_wflibrary_pathfinder_RawPathCalculator_##name

JNIEXPORT jint JNI(openDb)(JNIEnv *env, jclass cls, jstring path) {
    (void) env; (void) cls; (void) path;
    return 0;
}

JNIEXPORT jint JNI(closeDb)(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    return 0;
}

JNIEXPORT jint JNI(nativeInitMaps)(JNIEnv *env, jclass cls) {
    (void) cls;
    int count = 0;
    pthread_mutex_lock(&lock);
    int result = query(env, "SELECT map_id, floor_number, scaling_factor FROM map", map_row, &count);
    if (result == 0) map_count = count;
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNI(nativeInitCells)(JNIEnv *env, jclass cls, jintArray regions) {
    (void) cls;
    CellCtx ctx = { { NULL, 0, 0, sizeof(Cell) }, NULL, 0 };
    if (regions != NULL) {
        ctx.region_count = (*env)->GetArrayLength(env, regions);
        ctx.regions = (*env)->GetIntArrayElements(env, regions, NULL);
    }
    pthread_mutex_lock(&lock);
    int result = query(env, "SELECT cell_id, x_coordinate, y_coordinate, map_id, portal_type, region_id FROM cell",
            cell_row, &ctx);
    if (result == 0) set_cells(ctx.list.items, ctx.list.count); else free(ctx.list.items);
    pthread_mutex_unlock(&lock);
    if (regions != NULL) (*env)->ReleaseIntArrayElements(env, regions, (jint *) ctx.regions, JNI_ABORT);
    return result;
}

JNIEXPORT jint JNI(nativeInitConnections)(JNIEnv *env, jclass cls, jintArray regions) {
    (void) cls; (void) regions; /* connections follow the cells the regions let in */
    List list = { NULL, 0, 0, sizeof(Edge) };
    pthread_mutex_lock(&lock);
    int result = query(env, "SELECT cell_id, connected_cell_id, cost FROM connection", connection_row, &list);
    if (result == 0) set_edges(&list); else free(list.items);
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNI(initMaps)(JNIEnv *env, jclass cls, jlongArray ids, jintArray floors, jfloatArray scaling) {
    (void) cls; (void) floors; (void) scaling;
    pthread_mutex_lock(&lock);
    map_count = (*env)->GetArrayLength(env, ids);
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNI(initCells)(JNIEnv *env, jclass cls, jlongArray ids, jintArray xs, jintArray ys,
        jlongArray maps, jintArray portals) {
    (void) cls;
    int n = (*env)->GetArrayLength(env, ids);
    Cell *list = malloc((n ? n : 1) * sizeof(Cell));
    jlong *id = (*env)->GetLongArrayElements(env, ids, NULL), *map = (*env)->GetLongArrayElements(env, maps, NULL);
    jint *x = (*env)->GetIntArrayElements(env, xs, NULL), *y = (*env)->GetIntArrayElements(env, ys, NULL);
    jint *portal = (*env)->GetIntArrayElements(env, portals, NULL);
    for (int i = 0; i < n; i++) {
        Cell c = { id[i], x[i], y[i], map[i], portal[i], 0 };
        list[i] = c;
    }
    (*env)->ReleaseLongArrayElements(env, ids, id, JNI_ABORT);
    (*env)->ReleaseLongArrayElements(env, maps, map, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, xs, x, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, ys, y, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, portals, portal, JNI_ABORT);
    pthread_mutex_lock(&lock);
    set_cells(list, n);
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNI(initConnections)(JNIEnv *env, jclass cls, jlongArray starts, jlongArray ends, jfloatArray costs) {
    (void) cls;
    int n = (*env)->GetArrayLength(env, starts);
    jlong *from = (*env)->GetLongArrayElements(env, starts, NULL), *to = (*env)->GetLongArrayElements(env, ends, NULL);
    jfloat *cost = (*env)->GetFloatArrayElements(env, costs, NULL);
    List list = { NULL, 0, 0, sizeof(Edge) };
    pthread_mutex_lock(&lock);
    for (int i = 0; i < n; i++) add_edge(&list, from[i], to[i], cost[i]);
    set_edges(&list);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseLongArrayElements(env, starts, from, JNI_ABORT);
    (*env)->ReleaseLongArrayElements(env, ends, to, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, costs, cost, JNI_ABORT);
    return 0;
}

/* Binary min-heap of cell indices keyed by dist. */
static void heap_push(int *heap, int *size, const double *dist, int v) {
    int i = (*size)++;
    while (i > 0 && dist[heap[(i - 1) / 2]] > dist[v]) {
        heap[i] = heap[(i - 1) / 2];
        i = (i - 1) / 2;
    }
    heap[i] = v;
}

static int heap_pop(int *heap, int *size, const double *dist) {
    int top = heap[0], last = heap[--*size], i = 0;
    for (;;) {
        int child = 2 * i + 1;
        if (child >= *size) break;
        if (child + 1 < *size && dist[heap[child + 1]] < dist[heap[child]]) child++;
        if (dist[heap[child]] >= dist[last]) break;
        heap[i] = heap[child];
        i = child;
    }
    heap[i] = last;
    return top;
}

static void set_field(JNIEnv *env, jobject out, const char *name, const char *sig, jobject value) {
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, out), name, sig);
    (*env)->SetObjectField(env, out, f, value);
}

JNIEXPORT jint JNI(calculatePath)(JNIEnv *env, jclass cls, jlong start, jlongArray endIds,
        jlongArray closedIds, jintArray avoidedTypes, jobject out) {
    (void) cls;
    pthread_mutex_lock(&lock);
    int n = cell_count, found = -1, length = 0;
    double *dist = malloc((n + 1) * sizeof(double));
    int *prev = malloc((n + 1) * sizeof(int)), *heap = malloc((edge_count + n + 1) * sizeof(int));
    char *state = calloc(n + 1, 1); /* bit 1 target, bit 2 blocked, bit 4 done */
    for (int i = 0; i < n; i++) { dist[i] = -1; prev[i] = -1; }

    int count = closedIds ? (*env)->GetArrayLength(env, closedIds) : 0;
    jlong *ids = count ? (*env)->GetLongArrayElements(env, closedIds, NULL) : NULL;
    for (int i = 0; i < count; i++) { int c = find_cell(ids[i]); if (c >= 0) state[c] |= 2; }
    if (ids) (*env)->ReleaseLongArrayElements(env, closedIds, ids, JNI_ABORT);
    count = avoidedTypes ? (*env)->GetArrayLength(env, avoidedTypes) : 0;
    jint *types = count ? (*env)->GetIntArrayElements(env, avoidedTypes, NULL) : NULL;
    for (int i = 0; i < n; i++)
        for (int t = 0; t < count; t++)
            if (cells[i].portal == types[t]) state[i] |= 2;
    if (types) (*env)->ReleaseIntArrayElements(env, avoidedTypes, types, JNI_ABORT);
    count = endIds ? (*env)->GetArrayLength(env, endIds) : 0;
    ids = count ? (*env)->GetLongArrayElements(env, endIds, NULL) : NULL;
    for (int i = 0; i < count; i++) { int c = find_cell(ids[i]); if (c >= 0) state[c] = 1; }
    if (ids) (*env)->ReleaseLongArrayElements(env, endIds, ids, JNI_ABORT);

    int source = find_cell(start), size = 0;
    if (source >= 0) {
        state[source] &= ~2;
        dist[source] = 0;
        heap_push(heap, &size, dist, source);
    }
    while (size > 0) {
        int v = heap_pop(heap, &size, dist);
        if (state[v] & 4) continue;
        state[v] |= 4;
        if (state[v] & 1) { found = v; break; }
        for (int e = first_edge[v]; e < first_edge[v + 1]; e++) {
            int w = edges[e].to;
            double d = dist[v] + edges[e].cost;
            if ((state[w] & 6) == 0 && (dist[w] < 0 || d < dist[w])) {
                dist[w] = d;
                prev[w] = v;
                heap_push(heap, &size, dist, w);
            }
        }
    }
    for (int v = found; v >= 0; v = prev[v]) length++;

    jlongArray cellIds = (*env)->NewLongArray(env, length), mapIds = (*env)->NewLongArray(env, length);
    jintArray xs = (*env)->NewIntArray(env, length), ys = (*env)->NewIntArray(env, length);
    int i = length;
    for (int v = found; v >= 0; v = prev[v]) {
        i--;
        (*env)->SetLongArrayRegion(env, cellIds, i, 1, &cells[v].id);
        (*env)->SetLongArrayRegion(env, mapIds, i, 1, &cells[v].map);
        (*env)->SetIntArrayRegion(env, xs, i, 1, &cells[v].x);
        (*env)->SetIntArrayRegion(env, ys, i, 1, &cells[v].y);
    }
    jfieldID costField = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, out), "cost", "F");
    (*env)->SetFloatField(env, out, costField, found >= 0 ? (jfloat) dist[found] : 0);
    set_field(env, out, "cellIds", "[J", cellIds);
    set_field(env, out, "mapIds", "[J", mapIds);
    set_field(env, out, "xCoordinates", "[I", xs);
    set_field(env, out, "yCoordinates", "[I", ys);
    free(dist); free(prev); free(heap); free(state);
    pthread_mutex_unlock(&lock);
    return found >= 0 ? 0 : -1;
}
