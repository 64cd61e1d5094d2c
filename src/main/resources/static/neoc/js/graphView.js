// Draws the graph of the graph view templates (graphView*Template.html) with plain SVG.
(function () {
  var GRAPH_URL = window.GRAPH_URL;
  var SCHOOL_ID = window.SCHOOL_ID;
  // columns from left to right; labels not listed here get columns of their own behind them
  var KINDS = ['School', 'Teacher', 'LearningGroup', 'Course', 'Task', 'Student'];
  var COLORS = ['#4e79a7', '#f28e2b', '#59a14f', '#e15759', '#b07aa1', '#76b7b2', '#edc948', '#9c755f'];
  var ROW = 26, TOP = 40, RADIUS = 9;
  var SVG_NS = 'http://www.w3.org/2000/svg';

  var select = document.getElementById('teacher');
  var status = document.getElementById('status');
  var svg = document.getElementById('svg');
  var lastGraph = { nodes: [], relationships: [] };
  var requestNo = 0;

  function setStatus(text, isError) {
    status.textContent = text;
    status.className = isError ? 'error' : '';
  }

  function kindOf(node) {
    var labels = node.labels || [];
    for (var i = 0; i < KINDS.length; i++) {
      if (labels.indexOf(KINDS[i]) >= 0) { return KINDS[i]; }
    }
    return labels.length ? labels[0] : '?';
  }

  function colorOf(kind, column) {
    var i = KINDS.indexOf(kind);
    return COLORS[(i < 0 ? KINDS.length + column : i) % COLORS.length];
  }

  function caption(node) {
    var p = node.properties || {};
    if (p.firstname || p.lastname) { return ((p.firstname || '') + ' ' + (p.lastname || '')).trim(); }
    return String(p.name || p.learngroupName || p.courseName || p.subjectName || p.taskId || kindOf(node));
  }

  function el(name, attrs, text) {
    var e = document.createElementNS(SVG_NS, name);
    for (var k in attrs) { e.setAttribute(k, attrs[k]); }
    if (text !== undefined) { e.textContent = text; }
    return e;
  }

  function draw(graph) {
    var nodes = graph.nodes || [], rels = graph.relationships || [];
    var byId = {}, columns = {}, kinds = [], neighbours = {};
    nodes.forEach(function (n) {
      var kind = kindOf(n);
      if (!columns[kind]) { columns[kind] = []; kinds.push(kind); }
      columns[kind].push(n);
      byId[n.id] = n;
      neighbours[n.id] = [];
    });
    rels.forEach(function (r) {
      if (byId[r.startNode] && byId[r.endNode]) {
        neighbours[r.startNode].push(r.endNode);
        neighbours[r.endNode].push(r.startNode);
      }
    });
    kinds.sort(function (a, b) {
      var ia = KINDS.indexOf(a), ib = KINDS.indexOf(b);
      return (ia < 0 ? 99 : ia) - (ib < 0 ? 99 : ib);
    });
    // place the columns; each node is sorted by the mean row of its neighbours in the column before
    var width = Math.max(document.getElementById('graph').clientWidth - 20, 400);
    var colWidth = width / Math.max(kinds.length, 1);
    var pos = {}, maxRows = 0;
    kinds.forEach(function (kind, c) {
      var column = columns[kind];
      if (c > 0) {
        var key = {};
        column.forEach(function (n, i) {
          var rows = neighbours[n.id].filter(function (id) { return pos[id] && pos[id].col === c - 1; })
            .map(function (id) { return pos[id].row; });
          key[n.id] = rows.length ? rows.reduce(function (a, b) { return a + b; }, 0) / rows.length : 1e6 + i;
        });
        column.sort(function (a, b) { return key[a.id] - key[b.id]; });
      }
      column.forEach(function (n, row) {
        pos[n.id] = { col: c, row: row, x: colWidth * c + 20, y: TOP + row * ROW, color: colorOf(kind, c) };
      });
      maxRows = Math.max(maxRows, column.length);
    });

    while (svg.firstChild) { svg.removeChild(svg.firstChild); }
    svg.setAttribute('width', width);
    svg.setAttribute('height', TOP + maxRows * ROW + 20);
    kinds.forEach(function (kind, c) {
      svg.appendChild(el('text', { x: colWidth * c + 10, y: 16, 'class': 'head', fill: colorOf(kind, c) },
        kind + ' (' + columns[kind].length + ')'));
    });
    rels.forEach(function (r) {
      var a = pos[r.startNode], b = pos[r.endNode];
      if (!a || !b) { return; }
      svg.appendChild(el('line', { x1: a.x, y1: a.y, x2: b.x, y2: b.y, 'class': 'rel' }));
      svg.appendChild(el('text', { x: (a.x + b.x) / 2, y: (a.y + b.y) / 2 - 2, 'class': 'reltype', 'text-anchor': 'middle' }, r.type));
    });
    nodes.forEach(function (n) {
      var p = pos[n.id];
      var g = el('g', {});
      g.appendChild(el('title', {}, (n.labels || []).join(':') + '\n' + JSON.stringify(n.properties || {}, null, 1)));
      g.appendChild(el('circle', { cx: p.x, cy: p.y, r: RADIUS, fill: p.color }));
      g.appendChild(el('text', { x: p.x + RADIUS + 4, y: p.y + 4 }, caption(n)));
      svg.appendChild(g);
    });
    setStatus(nodes.length + ' / ' + rels.length, false);
  }

  function load() {
    var myNo = ++requestNo;
    setStatus('...', false);
    fetch(GRAPH_URL, {
      method: 'POST',
      headers: { 'Content-Type': 'application/json', 'Accept': 'application/json' },
      body: JSON.stringify({ teacherId: select.value, schoolId: SCHOOL_ID })
    }).then(function (response) {
      if (!response.ok) { throw new Error('HTTP ' + response.status); }
      return response.json();
    }).then(function (graph) {
      if (myNo !== requestNo) { return; }
      lastGraph = graph || { nodes: [], relationships: [] };
      draw(lastGraph);
    }).catch(function (e) {
      if (myNo === requestNo) { setStatus(String(e.message || e), true); }
    });
  }

  select.addEventListener('change', load);
  window.addEventListener('resize', function () { draw(lastGraph); });
  if (select.value) { load(); }
})();
